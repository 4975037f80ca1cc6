/*
 * Carries the outcome of one REST call: the raw body stream, status code, headers, an error
 * message, the object parsed from the body, a caller tag, the originating request and any
 * exception. The network layer fills it in and hands it to callbacks. Error responses that the
 * network layer builds itself have no body and carry a negative status code and the exception.
 */
package REST;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RESTResponse {
	private InputStream _body;
	private String _errMessage;
	/**
	 * Stays null until AddHeader or setHeaders runs, so getHeaders can return null.
	 */
	private ArrayList<NameValuePair> _headers = null;
	private int _statusCode;
	private Object _jsonObj;
	private Object _tag;
	private RESTRequest _request;
	private Exception _exception;

	public void AddHeader(String name, String value) {
		// The list is created on the first header and each call appends, so a repeated name is
		// kept twice.
		if (_headers == null)
			_headers = new ArrayList<NameValuePair>();

		_headers.add(new BasicNameValuePair(name, value));
	}

	public ArrayList<NameValuePair> getHeaders() {
		return _headers;
	}

	public String getErrMessage() {
		return _errMessage;
	}

	public InputStream getBody() {
		return _body;
	}

	public void setHeaders(ArrayList<NameValuePair> headers) {
		_headers = headers;
	}

	public int getStatusCode() {
		return _statusCode;
	}

	public void setStatusCode(int statusCode) {
		_statusCode = statusCode;
	}

	public void setErrMessage(String errMessage) {
		_errMessage = errMessage;
	}

	public void setBody(InputStream body) {
		_body = body;
	}

	public Object getJsonObj() {
		return _jsonObj;
	}

	public void setJsonObj(Object jsonObj) {
		_jsonObj = jsonObj;
	}

	public Object getTag() {
		return _tag;
	}

	public void setTag(Object tag) {
		_tag = tag;
	}

	public RESTRequest getRequest() {
		return _request;
	}

	public void setRequest(RESTRequest _request) {
		this._request = _request;
	}

	public void setException(Exception e) {
		_exception = e;
	}

	public Exception getException() {
		return _exception;
	}
}
