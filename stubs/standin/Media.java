// Stand-in for the app's backend: the pictures and the APK file its server hands out.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

	/** Clearly different colours, one picked per picture name. */
	private static final int[] COLOURS = { 0xE53935, 0x1E88E5, 0x43A047, 0xFDD835, 0x8E24AA,
			0xFB8C00, 0x00ACC1, 0x6D4C41, 0xD81B60, 0x546E7A };

	private Media() {
	}

	/** A solid PNG whose colour follows from the name, so different pictures look different. */
	static byte[] seedPicture(String name) {
		int colour = COLOURS[(name.hashCode() & 0x7fffffff) % COLOURS.length];
		return png(48, 48, colour);
	}

	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write((rgb >> 16) & 0xff);
					z.write((rgb >> 8) & 0xff);
					z.write(rgb & 0xff);
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** A small zip (the APK container) holding one text entry naming the version. */
	static byte[] apk(String version) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			zip.write(("stand-in package, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Width and height of a PNG or JPEG, or null when the header is not one of those. */
	static int[] size(byte[] b) {
		if (b.length >= 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return new int[] { int32(b, 16), int32(b, 20) };
		}
		if (b.length >= 4 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
			int i = 2;
			while (i + 9 < b.length) {
				if ((b[i] & 0xff) != 0xFF) {
					return null;
				}
				int marker = b[i + 1] & 0xff;
				if (marker == 0xFF) {
					i++;
					continue;
				}
				int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
				boolean sof = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8
						&& marker != 0xCC;
				if (sof) {
					int h = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
					int w = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
					return new int[] { w, h };
				}
				i += 2 + len;
			}
		}
		return null;
	}

	private static int int32(byte[] b, int o) {
		return ((b[o] & 0xff) << 24) | ((b[o + 1] & 0xff) << 16) | ((b[o + 2] & 0xff) << 8) | (b[o + 3] & 0xff);
	}
}
