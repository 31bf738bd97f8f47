/*
 * Opens one HttpURLConnection per call. openUrl sends a form body or nothing, uploadFile sends a
 * multipart body built in memory, and both finish in read, which checks the status, returns the
 * body as UTF-8 text and always disconnects.
 */
package com.tellelin.framework.utils;

import android.content.Context;
import android.os.Bundle;

import com.tellelin.framework.MAppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP requests; call them off the UI thread (MAsyncTask does). A reply other than
 * 200 is an MAppException.
 */
public class HttpUtils_2 {
	/**
	 * Marks where each part begins and ends, so it must not appear inside any field value or in
	 * the file data.
	 */
	private static final String BOUNDARY = "----MAsyncTaskBoundary";

	/**
	 * POSTs params (an encoded form body) to url, or GETs url when params is null.
	 */
	public static String openUrl(Context context, String url, String params) throws MAppException, IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput switches HttpURLConnection to POST; with null params nothing is written and
		// the default GET is sent.
		if (params != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			write(conn, params.getBytes("UTF-8"));
		}
		return read(conn);
	}

	/**
	 * POSTs a multipart form: each entry of parameters as a field, and data as the file field
	 * fileParamName named filename.
	 */
	public static String uploadFile(Context context, String reqUrl, Bundle parameters, String fileParamName, String filename, String contentType, byte[] data) throws MAppException, IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// The whole multipart body is assembled in memory before anything is sent.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String key : parameters.keySet()) {
			// Each field becomes its own part, and the Bundle value is written in its string form.
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
					+ parameters.get(key) + "\r\n").getBytes("UTF-8"));
		}
		// The file part comes last, and only the closing boundary with its two trailing dashes
		// follows it.
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileParamName + "\"; filename=\""
				+ filename + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		write(conn, body.toByteArray());
		return read(conn);
	}

	private static void write(HttpURLConnection conn, byte[] body) throws IOException {
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			// Closing the stream finishes the request body before read asks for the response.
			out.close();
		}
	}

	private static String read(HttpURLConnection conn) throws MAppException, IOException {
		try {
			// getResponseCode sends the request if it has not gone yet; any status other than 200,
			// other 2xx codes included, becomes an MAppException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new MAppException("\u670d\u52a1\u5668\u54cd\u5e94\u9519\u8bef,\u8bf7\u91cd\u8bd5.");
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// Runs on every path, including after the MAppException above.
			conn.disconnect();
		}
	}
}
