/*
 * Builds a multipart/form-data POST body from a list of text fields and one file, then sends it
 * over an HttpURLConnection with a precomputed fixed length. The body is written in three parts: a
 * UTF-8 header block with every text part and the file part's headers, then the raw file bytes,
 * then the closing delimiter. The constructor only stores the request settings, and uploadPicture
 * does all the work. uploadPicture returns what HttpClient.readResponse gives back, or null after
 * logging any exception.
 */
package com.zalralor.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts text fields and one JPEG file as multipart/form-data.
 */
public class MultipartPostRequest {
	public static final String TAG = MultipartPostRequest.class.getName();

	/**
	 * The server splits the body on this boundary, so it must not appear inside a field value or
	 * the file bytes. It is sent both in the Content-Type header and in every delimiter.
	 */
	private static final String BOUNDARY = "----MultipartPostRequestBoundary7d93b2f1";
	private static final String CRLF = "\r\n";

	private String url;
	private List<NameValuePair> params;
	private String filePath;
	private String fileFieldName;

	public MultipartPostRequest(String url, List<NameValuePair> params, String filePath, String fileFieldName) {
		this.url = url;
		this.params = params;
		this.filePath = filePath;
		this.fileFieldName = fileFieldName;
	}

	/**
	 * Works for any file, but the file part is always labelled image/jpeg. A missing file, a
	 * network error or a read error is logged and gives null, not an exception.
	 */
	public String uploadPicture() {
		try {
			File file = new File(filePath);
			StringBuilder head = new StringBuilder();
			for (NameValuePair param : params) {
				head.append("--").append(BOUNDARY).append(CRLF);
				head.append("Content-Disposition: form-data; name=\"").append(param.getName()).append('"').append(CRLF);
				head.append(CRLF);
				// A null value is sent as an empty part rather than the text "null".
				head.append(param.getValue() == null ? "" : param.getValue()).append(CRLF);
			}
			head.append("--").append(BOUNDARY).append(CRLF);
			head.append("Content-Disposition: form-data; name=\"").append(fileFieldName)
					.append("\"; filename=\"").append(file.getName()).append('"').append(CRLF);
			head.append("Content-Type: image/jpeg").append(CRLF);
			head.append(CRLF);
			// The header block is encoded before it is measured, so the length below counts bytes,
			// not chars; any non-ASCII field name or value takes more than one byte per char.
			byte[] headBytes = head.toString().getBytes("UTF-8");
			// The leading CRLF ends the file's content, and the trailing "--" after the boundary
			// marks the last part. With this 40-char boundary the tail is 2+2+40+2+2 = 48 bytes.
			byte[] tailBytes = (CRLF + "--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8");

			// The file is opened before any connection is made, so a missing file fails without
			// network work. The finally below closes it even when writing throws.
			InputStream in = new FileInputStream(file);
			HttpURLConnection connection;
			try {
				connection = (HttpURLConnection) HttpClient.openConnection(url);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				// The declared length must equal the bytes actually written, so the file must not
				// change size between here and the copy loop. For example, a 200-byte head, a
				// 10000-byte file and the 48-byte tail give 10248. The total must fit in an int.
				connection.setFixedLengthStreamingMode((int) (headBytes.length + file.length() + tailBytes.length));
				OutputStream out = connection.getOutputStream();
				out.write(headBytes);
				byte[] buffer = new byte[4096];
				int count;
				// read may return fewer than 4096 bytes, so only count bytes of each chunk are
				// written.
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				out.write(tailBytes);
				out.close();
			} finally {
				in.close();
			}
			// The response is read only after the output stream is closed, which completes the
			// fixed-length body.
			return HttpClient.readResponse(connection);
		} catch (Exception e) {
			Logger.loge(TAG, "Upload to " + url + " failed: " + e);
			return null;
		}
	}
}
