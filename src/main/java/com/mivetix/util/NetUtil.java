/*
 * Writes the body of a multipart/form-data request to a stream. Call writeStringParams and
 * writeFileParams for the parts, then call paramsEnd once to close the body. Each part starts with
 * a dash-prefixed boundary line, and the closing line adds two more dashes. No content length is
 * calculated here.
 */
package com.mivetix.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * multipart/form-data 表单写入，分隔符与请求头的 boundary=--my_boundary-- 一致
 */
public class NetUtil {

	private static final String BOUNDARY = "--my_boundary--";
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";

	public static void writeStringParams(Map<String, String> params, DataOutputStream out) throws IOException {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.writeBytes(PREFIX + BOUNDARY + LINE_END);
			out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END);
			// Values are written as UTF-8 bytes, while header lines use writeBytes, which keeps
			// only the low byte of each char.
			out.write(entry.getValue().getBytes("UTF-8"));
			out.writeBytes(LINE_END);
		}
	}

	public static void writeFileParams(Map<String, File> params, DataOutputStream out) throws IOException {
		for (Map.Entry<String, File> entry : params.entrySet()) {
			File file = entry.getValue();
			out.writeBytes(PREFIX + BOUNDARY + LINE_END);
			out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
			out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
			// The file is copied in 4 KB chunks and closed in finally, even if a write fails. A
			// missing file throws after this part's headers are written but before any content.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.writeBytes(LINE_END);
		}
	}

	public static void paramsEnd(DataOutputStream out) throws IOException {
		// The closing delimiter has "--" both before and after the boundary.
		out.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
	}
}
