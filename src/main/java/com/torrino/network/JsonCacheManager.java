/*
 * Keeps parsed response objects in memory for the whole process, through one instance created
 * lazily on first use. put stores a response's parsed object under a key built from its request,
 * and get finds it again from any request that gives the same key. Every access is synchronized,
 * and nothing here ever removes an entry.
 */
package com.torrino.network;

import REST.RESTRequest;
import REST.RESTResponse;

import java.util.HashMap;

/**
 * Keeps parsed answers in memory, keyed by the request's URL and body.
 */
public class JsonCacheManager {
	private static JsonCacheManager _instance;
	private final HashMap<String, Object> _cache = new HashMap<String, Object>();

	public static synchronized JsonCacheManager getInstance() {
		if (_instance == null)
			_instance = new JsonCacheManager();
		return _instance;
	}

	public synchronized Object get(RESTRequest req) {
		return _cache.get(key(req));
	}

	public synchronized void put(RESTResponse res) {
		if (res.getRequest() != null && res.getJsonObj() != null)
			_cache.put(key(res.getRequest()), res.getJsonObj());
	}

	/**
	 * Two requests share an entry only when both their URL path and their params print to the same
	 * text; the newline keeps the two parts apart.
	 */
	private static String key(RESTRequest req) {
		return req.getUrlPath() + "\n" + req.getParams();
	}
}
