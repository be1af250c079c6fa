package cn.solritec.core.utils.a;

import cn.solritec.core.utils.LogUtils;

import java.io.File;

public class FileUtils {

	/**
	 * Makes the directory if needed and creates the file if it is not there yet. Returns null
	 * when the file cannot be created.
	 */
	public static File createFile(String fileDir, String name) {
		File dir = new File(fileDir);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, name);
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (Exception e) {
				LogUtils.logThrowable(e);
				file = null;
			}
		return file;
	}
}
