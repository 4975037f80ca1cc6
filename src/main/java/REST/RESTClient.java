/*
 * Turns one RESTRequest into a RESTResponse over HttpURLConnection. It maps the method code to a
 * verb, copies the headers and writes any body. It then reads the status, the headers and the
 * whole body into memory before disconnecting, so the response stays readable after the connection
 * is gone.
 */
package REST;

import org.apache.http.NameValuePair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Runs one request synchronously over HttpURLConnection. A status of 400 or more is an answer
 * like any other: its body text becomes the error message. Only a transport failure throws.
 */
public class RESTClient {
	private final RESTRequest _request;

	public RESTClient(RESTRequest request) {
		_request = request;
	}

	public RESTResponse getResponse() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(_request.getUrlPath()).openConnection();
		try {
			int method = _request.getMethod();
			// Any method code other than POST or PUT, including an unknown one, is sent as GET.
			conn.setRequestMethod(method == RESTRequest.POST ? "POST" : method == RESTRequest.PUT ? "PUT" : "GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			for (NameValuePair header : _request.getHeaders())
				conn.setRequestProperty(header.getName(), header.getValue());
			// Raw bytes win over the string body; only when they are null is the string body
			// encoded as UTF-8.
			byte[] body = _request.getRawBody();
			if (body == null && _request.getBody() != null)
				body = _request.getBody().getBytes("UTF-8");
			// A body given with GET is dropped, since output is enabled only for the other verbs.
			if (body != null && method != RESTRequest.GET) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}

			RESTResponse res = new RESTResponse();
			res.setRequest(_request);
			res.setStatusCode(conn.getResponseCode());
			res.setHeaders(new java.util.ArrayList<NameValuePair>());
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet())
				if (header.getKey() != null)
					for (String value : header.getValue())
						res.AddHeader(header.getKey(), value);
			// For a status of 400 or more, getInputStream throws, so the error stream is read
			// instead. That stream can be null, which yields an empty body.
			InputStream in = res.getStatusCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] data = in != null ? readAll(in) : new byte[0];
			if (res.getStatusCode() >= 400)
				res.setErrMessage(new String(data, "UTF-8"));
			else
				res.setErrMessage(conn.getResponseMessage());
			// The body is buffered because the finally block disconnects before the caller reads
			// it.
			res.setBody(new ByteArrayInputStream(data));
			return res;
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at end of stream; 0 cannot occur with this non-empty buffer.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
