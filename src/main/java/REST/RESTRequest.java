/*
 * Carries what RESTClient needs to send one request. The URL sent is the base prefix followed by
 * the relative url. The body is either a string or raw bytes, and the raw bytes take precedence
 * when the request is sent. Callback targets form a stack: addTarget, getTarget and popTarget are
 * synchronized, so pushes and pops from different threads do not interleave. The other fields have
 * no such guard.
 */
package REST;

import com.torrino.network.Callbacks;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Stack;

/**
 * One HTTP request: url, method (1 GET, 2 POST, 3 PUT), headers, body, the class to parse the
 * answer into, and a stack of targets to call back, the last added on top.
 */
public class RESTRequest {
	public static final int GET = 1;
	public static final int POST = 2;
	public static final int PUT = 3;

	private String _url;
	private String _baseUrl = "";
	private final int _method;
	private String _body;
	private byte[] _rawBody;
	private final int _oper;
	private final ArrayList<NameValuePair> _headers = new ArrayList<NameValuePair>();
	/**
	 * Null callbacks are never pushed, so a null from getTarget or popTarget always means the
	 * stack is empty.
	 */
	private final Stack<Callbacks> _targets = new Stack<Callbacks>();
	private Class<?> _targetClass;
	private Object _tag;
	private Object _extra;
	private boolean _fromCache;
	private boolean _doCache;

	/**
	 * oper is stored untouched and returned by getOper; a null cb leaves the target stack empty.
	 */
	public RESTRequest(String url, Callbacks cb, int httpMethod, String body, int oper) {
		_url = url;
		_method = httpMethod;
		_body = body;
		_oper = oper;
		addTarget(cb);
	}

	public RESTRequest(String url, Callbacks cb, int httpMethod, byte[] body, int oper) {
		// The cast selects the String constructor, which leaves _body null so the raw bytes are
		// what gets sent.
		this(url, cb, httpMethod, (String) null, oper);
		_rawBody = body;
	}

	public void setBaseUrl(String baseUrl) {
		_baseUrl = baseUrl != null ? baseUrl : "";
	}

	public void AddHeader(String name, String value) {
		_headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Returns the live list rather than a copy; RESTClient iterates it when sending.
	 */
	public ArrayList<NameValuePair> getHeaders() {
		return _headers;
	}

	public void setTargetClass(Class<?> targetClass) {
		_targetClass = targetClass;
	}

	public Class<?> getTargetClass() {
		return _targetClass;
	}

	public synchronized void addTarget(Callbacks cb) {
		if (cb != null)
			_targets.push(cb);
	}

	public synchronized Callbacks getTarget() {
		// An empty stack gives null here instead of an EmptyStackException.
		return _targets.isEmpty() ? null : _targets.peek();
	}

	public synchronized Callbacks popTarget() {
		return _targets.isEmpty() ? null : _targets.pop();
	}

	public int getOper() {
		return _oper;
	}

	public int getMethod() {
		return _method;
	}

	public String getBody() {
		return _body;
	}

	public byte[] getRawBody() {
		return _rawBody;
	}

	public Object getTag() {
		return _tag;
	}

	public String getUrlPath() {
		return _baseUrl + _url;
	}

	public boolean getFromCache() {
		return _fromCache;
	}

	public boolean getDoCache() {
		return _doCache;
	}

	public Object getParams() {
		// A summary of the body for display. A 3-byte raw body gives "[3 bytes]"; otherwise the
		// string body is returned, which may be null.
		return _rawBody != null ? "[" + _rawBody.length + " bytes]" : _body;
	}

	public Object getExtra() {
		return _extra;
	}

	public void setExtra(Object extra) {
		_extra = extra;
	}
}
