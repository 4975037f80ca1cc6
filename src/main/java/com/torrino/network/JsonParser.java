/*
 * Wraps one Jackson ObjectMapper, set to skip JSON properties the target class does not declare.
 * It reads bodies from a string or a stream and writes objects back as JSON. Each failure is
 * logged at debug level under the network log tag and returns null.
 */
package com.torrino.network;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

/**
 * Jackson binding of the JSON bodies. A body that does not parse gives null, never an exception.
 */
public class JsonParser {
	private final ObjectMapper _mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * A caller cannot tell a body that fails to parse from the JSON literal null, because both
	 * return null.
	 */
	public Object parse(String json, Class<?> target) {
		try {
			return _mapper.readValue(json, target);
		} catch (Exception e) {
			Log.d(NetworkManager.LOG_TAG, "parse failed: " + e.getMessage());
			return null;
		}
	}

	public Object parse(InputStream json, Class<?> target) {
		try {
			return _mapper.readValue(json, target);
		} catch (Exception e) {
			Log.d(NetworkManager.LOG_TAG, "parse failed: " + e.getMessage());
			return null;
		}
	}

	public String toJson(Object o) {
		try {
			return _mapper.writeValueAsString(o);
		} catch (Exception e) {
			Log.d(NetworkManager.LOG_TAG, "toJson failed: " + e.getMessage());
			return null;
		}
	}
}
