package com.kj99.core.http.net;

import com.kj99.core.http.Http;
import com.kj99.core.http.bean.HttpCookie;
import com.kj99.core.http.bean.HttpHeader;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.http.bean.URLEncoderStr;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Runs one HttpTask over HttpURLConnection and puts the outcome back on the task: GET with the
 * query from paramForGet, POST as a form or, when the params hold a File, as multipart.
 *
 * When the JVM system property "jiyang.backend" is set (e.g. "http://127.0.0.1:40123"), the
 * scheme://host[:port] of every URL is replaced by it, path and query kept; unset, URLs stand.
 */
public class DealHttp {

	public static final String BACKEND_PROPERTY = "jiyang.backend";

	private String charset;

	public DealHttp(String charset) {
		this.charset = charset;
	}

	public void request(HttpTask task) throws Exception {
		String url = task.getUrl();
		if (task.getMethod() == Http.GET) {
			url += task.paramForGet();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(toBackend(url)).openConnection();
		try {
			setHeaders(conn, task);
			if (task.getMethod() == Http.POST) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				HttpParam param = task.getParam();
				if (param != null && param.isMultipart()) {
					writeMultipart(conn, param);
				} else {
					writeForm(conn, param);
				}
			}

			int code = conn.getResponseCode();
			task.setResponseCode(code);
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] body = readAll(in);
			task.setJson(new String(body, charset));

			if (task.getDataDeal() != null) {
				task.setData(task.getDataDeal().deal(toHttpResponse(conn, code, body)));
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The URL with its scheme://host[:port] replaced by the backend setting, when it is set.
	 */
	public static String toBackend(String url) {
		String backend = System.getProperty(BACKEND_PROPERTY);
		if (backend == null || backend.length() == 0) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		if (backend.endsWith("/")) {
			backend = backend.substring(0, backend.length() - 1);
		}
		return backend + url.substring(end);
	}

	/**
	 * Every header pair; Cookie headers and the task's cookies go out merged in one Cookie header.
	 */
	private void setHeaders(HttpURLConnection conn, HttpTask task) {
		StringBuilder cookie = new StringBuilder();
		if (task.hasHttpHeader()) {
			HttpHeader header = task.getHttpHeader();
			for (int i = 0; i < header.size(); i++) {
				if ("Cookie".equalsIgnoreCase(header.getKey(i))) {
					appendCookie(cookie, header.getValue(i));
				} else {
					conn.addRequestProperty(header.getKey(i), header.getValue(i));
				}
			}
		}
		if (task.hasHttpCookie()) {
			HttpCookie httpCookie = task.getHttpCookie();
			for (int i = 0; i < httpCookie.size(); i++) {
				appendCookie(cookie, httpCookie.getKey(i) + "=" + httpCookie.getValue(i));
			}
		}
		if (cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie.toString());
		}
	}

	private static void appendCookie(StringBuilder cookie, String pair) {
		if (cookie.length() > 0) {
			cookie.append("; ");
		}
		cookie.append(pair);
	}

	/**
	 * application/x-www-form-urlencoded in the charset; URLEncoderStr values are already encoded.
	 */
	private void writeForm(HttpURLConnection conn, HttpParam param) throws Exception {
		StringBuilder form = new StringBuilder();
		if (param != null) {
			for (int i = 0; i < param.size(); i++) {
				if (i > 0) {
					form.append("&");
				}
				Object value = param.getValue(i);
				form.append(URLEncoder.encode(param.getKey(i), charset)).append("=");
				if (value instanceof URLEncoderStr) {
					form.append(((URLEncoderStr) value).getStr());
				} else {
					form.append(URLEncoder.encode(String.valueOf(value), charset));
				}
			}
		}
		byte[] body = form.toString().getBytes(charset);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=" + charset);
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	/**
	 * multipart/form-data: a File becomes a file part named after the key with the file's name;
	 * other values become text parts in the charset.
	 */
	private void writeMultipart(HttpURLConnection conn, HttpParam param) throws Exception {
		Charset cs = Charset.forName(charset);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(cs);
		ContentType text = ContentType.create("text/plain", cs);
		for (int i = 0; i < param.size(); i++) {
			Object value = param.getValue(i);
			if (value instanceof File) {
				File file = (File) value;
				builder.addBinaryBody(param.getKey(i), file, ContentType.DEFAULT_BINARY,
						file.getName());
			} else if (value instanceof URLEncoderStr) {
				builder.addTextBody(param.getKey(i), ((URLEncoderStr) value).getStr(), text);
			} else {
				builder.addTextBody(param.getKey(i), String.valueOf(value), text);
			}
		}
		HttpEntity entity = builder.build();
		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		if (entity.getContentLength() >= 0) {
			conn.setFixedLengthStreamingMode(entity.getContentLength());
		}
		OutputStream out = conn.getOutputStream();
		try {
			entity.writeTo(out);
		} finally {
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * The reply as HttpDataDeal expects it: status line, headers and the body already read.
	 */
	private static BasicHttpResponse toHttpResponse(HttpURLConnection conn, int code, byte[] body)
			throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code,
				conn.getResponseMessage());
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (header.getKey() != null) {
				for (String value : header.getValue()) {
					response.addHeader(header.getKey(), value);
				}
			}
		}
		ByteArrayEntity entity = new ByteArrayEntity(body);
		entity.setContentType(conn.getContentType());
		response.setEntity(entity);
		return response;
	}
}
