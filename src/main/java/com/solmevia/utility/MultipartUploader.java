package com.solmevia.utility;

import android.util.Log;

import com.solmevia.file.SaveResult;
import com.solmevia.file.SaveResultParser;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * Uploads a file as a multipart/form-data POST: the given form fields, then the file under the
 * name "file". The server answers with the XML save result (result, file_url), read by
 * SaveResultParser.
 */
public class MultipartUploader {
	private static final String TAG = "MultipartUploader";
	private static final String LINE_END = "\r\n";

	/** null when the file can't be read, the server can't be reached or the answer isn't a save result. */
	public static SaveResult upload(String filePath, String mimeType, String url, Map<String, String> fields) {
		String boundary = "----------" + System.currentTimeMillis();
		HttpURLConnection connection = null;
		try {
			File file = new File(filePath);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			if (fields != null) {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END
							+ LINE_END + field.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: " + mimeType + LINE_END + LINE_END).getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "upload answered " + connection.getResponseCode());
				return null;
			}
			InputStream response = connection.getInputStream();
			try {
				SaveResultParser parser = new SaveResultParser();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(parser);
				reader.parse(new InputSource(response));
				return parser.getSaveResult();
			} finally {
				response.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "upload of " + filePath + " failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
