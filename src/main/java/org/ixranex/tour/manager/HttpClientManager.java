/*
 * Blocking HTTP client. Headers added to an instance apply to all of its requests. httpGet,
 * httpPost and multipart post each build a body and go through request, which sends the body,
 * records the status and reads the success or error stream into bytes. Only httpPost reacts to the
 * status, calling the static AuthListener on a 401 before returning the reply. Because status is
 * per-instance state, each call overwrites it.
 */
package org.ixranex.tour.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ixranex.tour.model.FormFile;

/**
 * Blocking HTTP over HttpURLConnection (so http.proxyHost/http.proxyPort apply). Each call returns
 * the reply body as it came, whatever the status ("[401]" bodies are left to the callers), or null
 * when no reply came; httpPost first hands an HTTP 401 to the app's AuthListener.
 */
public class HttpClientManager {

	/**
	 * Connect timeout of 15 seconds.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	/**
	 * Read timeout of 30 seconds.
	 */
	private static final int READ_TIMEOUT = 30000;
	/**
	 * Used unescaped in every part delimiter, so it must not appear inside any part's content.
	 */
	private static final String BOUNDARY = "----TourFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * Static, so one listener serves every HttpClientManager instance.
	 */
	private static AuthListener authListener;

	/**
	 * Keeps insertion order; adding the same name again replaces its value.
	 */
	private Map<String, String> heads = new LinkedHashMap<String, String>();
	/** The HTTP status of the last reply. */
	private int status;

	/**
	 * Called when a request needs the user to log in again; the implementer re-sends postContent to url.
	 */
	public interface AuthListener {
		void auth(String url, byte[] postContent);
	}

	/** Sets the one AuthListener of the app. */
	public static void setAuthListener(AuthListener listener) {
		authListener = listener;
	}

	/**
	 * Adds a request header; a name given as "Name: " is taken as "Name".
	 */
	public void addHead(String name, String value) {
		// For example, "Cookie: " is trimmed to "Cookie:" and then stripped to "Cookie".
		name = name.trim();
		if (name.endsWith(":")) {
			name = name.substring(0, name.length() - 1).trim();
		}
		heads.put(name, value);
	}

	public byte[] httpGet(String url) {
		return request(url, null, null);
	}

	/**
	 * Posts body (k=v&k=v text) as a form.
	 */
	public byte[] httpPost(String url, byte[] body) {
		byte[] reply = request(url, "application/x-www-form-urlencoded; charset=UTF-8", body);
		// status comes from the request just made, so a 401 triggers auth, and the caller still
		// gets the 401 body.
		if (status == HttpURLConnection.HTTP_UNAUTHORIZED && authListener != null) {
			// Runs on the calling thread before the reply is returned.
			authListener.auth(url, body);
		}
		return reply;
	}

	/**
	 * Posts params and files as multipart/form-data.
	 */
	public byte[] post(String url, Map<String, String> params, FormFile... files) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// A null value is sent as an empty field rather than being skipped.
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
					+ value + "\r\n").getBytes("UTF-8"));
		}
		// Each file part is its header, a blank line, the raw bytes, then CRLF. For one param a=1
		// and one file, the body reads: delimiter, the a part, delimiter, the file header, the
		// bytes, and the closing delimiter.
		for (FormFile file : files) {
			body.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + file.getParamName() + "\"; filename=\"" + file.getFileName() + "\"\r\n"
					+ "Content-Type: " + file.getContentType() + "\r\n\r\n").getBytes("UTF-8"));
			// In-memory bytes take priority; otherwise the stream is read to its end and closed
			// here.
			if (file.getData() != null) {
				body.write(file.getData());
			} else {
				copy(file.getInStream(), body);
				file.getInStream().close();
			}
			body.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter ends with "--".
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return request(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
	}

	/**
	 * GET when body is null, else POST of body with the given content type, buffered: in streaming mode
	 * a 401 reply would lose its body.
	 */
	private byte[] request(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Headers are set before the method and body, so a Content-Type given through addHead
			// is overwritten for POSTs.
			for (Map.Entry<String, String> head : heads.entrySet()) {
				conn.setRequestProperty(head.getKey(), head.getValue());
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Writing the whole body before getResponseCode sends the request.
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			status = conn.getResponseCode();
			// Replies of 400 and above are read from the error stream, so their body is still
			// returned.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				// A reply with no body gives an empty array, which is distinct from the null
				// returned on I/O failure.
				return new byte[0];
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(in, reply);
			in.close();
			return reply.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			// null only when the connection, the write or the read threw.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies until end of stream in 8 KB chunks and leaves closing to the caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
