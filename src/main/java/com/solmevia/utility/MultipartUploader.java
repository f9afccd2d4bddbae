package com.solmevia.utility;

import android.util.Log;

import com.gardatra.net.HttpUtil;
import com.solmevia.file.SaveResult;
import com.solmevia.file.SaveResultParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Uploads a file as a multipart/form-data POST: the given form fields, then the file under the
 * name "file". The server answers with the XML save result (result, file_url), read by
 * SaveResultParser.
 */
public class MultipartUploader {
	private static final String TAG = "MultipartUploader";

	/** null when the file can't be read, the server can't be reached or the answer isn't a save result. */
	public static SaveResult upload(String filePath, String mimeType, String url, Map<String, String> fields) {
		String boundary = "----------" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (fields != null) {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
							+ "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			File file = new File(filePath);
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

			InputStream response = HttpUtil.send(url, "multipart/form-data; boundary=" + boundary,
					body.toByteArray(), null);
			try {
				SaveResultParser parser = new SaveResultParser();
				HttpUtil.parseXml(response, parser);
				return parser.getSaveResult();
			} finally {
				response.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "upload of " + filePath + " failed", e);
			return null;
		}
	}
}
