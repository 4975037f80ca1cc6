/*
 * Runs REST requests on background threads, parses their JSON bodies into a target class,
 * optionally reads and writes a JSON cache, and reports the result to the request's callback
 * target. getData wraps a request in a FetchThread, whose constructor registers it in the thread
 * map and adds its target to the callback set. run then downloads, checks the status, parses and
 * notifies. A callback fires only while its target is still in that set and its thread has not
 * been marked destroyed, so cancelling stops delivery, not the work. Callbacks run on the worker
 * thread.
 */
package com.torrino.network;

import REST.RESTClient;
import REST.RESTRequest;
import REST.RESTResponse;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class NetworkManager {
	
	public static final String LOG_TAG = "NetworkService";
	public static final int NET_OPER_START = 1;
	public static final int NET_OPER_HTTP_DONE = 2;
	public static final int NET_OPER_DONE_OK = 3;
	
	
	/**
	 * Error codes are negative, unlike HTTP status codes; they are passed as errType to onNetError
	 * and, in responses built locally, also stored as the status code.
	 */
	public static final int NET_OPER_GEN_FAILED = -10;
	public static final int NET_OPER_PARSE_FAILED = -11;
	public static final int NET_OPER_HTTP_FAILED = -12;
	public static final int NET_OPER_HTTP_AUTH = -13;

	/**
	 * While true, each response body is read fully into a string and logged before parsing, and
	 * headers are logged too.
	 */
	public static boolean DEBUG = true;
	
	private static NetworkManager _instance;
	private JsonParser _parser = new JsonParser();
	private HashMap<Callbacks, List<FetchThread>> _threadsMap = new HashMap<Callbacks, List<FetchThread>>();
	private HashSet<Callbacks> _callbackSet = new HashSet<Callbacks>();
		
	private NetworkManager() {
		super();
	}
	
	public static void create() {
		if (DEBUG)
			Log.d(LOG_TAG, "NetworkService()");
		
		if (_instance != null) {
			Log.d(LOG_TAG, "Already initialized.");
		} else {
			_instance =  new NetworkManager();
		}
	}
	
	public static NetworkManager getInstance() {
		if (_instance == null) {
			create();
			Log.d(LOG_TAG, "Not initialized.");
		}
		
		return _instance;
	}

	public void process(RESTRequest request) {
	}
	
	public void getData(RESTRequest request, Class<?> targetClass) {
		// The FetchThread constructor registers the thread before it starts, so a cancel issued
		// right after getData already finds it.
		FetchThread thread = new FetchThread(request, targetClass);
		(new Thread(thread)).start();
	}
	
	public void getData(RESTRequest request) {
		FetchThread thread = new FetchThread(request, request.getTargetClass());
		(new Thread(thread)).start();
	}
	
	private synchronized void addThread(Callbacks handler, FetchThread fetchThread) {
		
		List<FetchThread> threadList = _threadsMap.get(handler);
		if (threadList != null) {
			threadList.add(fetchThread);
		} else {
			threadList = new ArrayList<FetchThread>();
			threadList.add(fetchThread);
		}
		
		_threadsMap.put(handler, threadList);
		
		// Add network callback if it's not exists. 
		_callbackSet.add(handler);
	}
		
	public synchronized void addNetworkCallback(NetworkCallbacks handler) {
		_callbackSet.add(handler);
	}
	
	private synchronized void removeThread(Callbacks handler) {
		// Drops the whole list for the target, so every thread registered for it is forgotten, not
		// only the one that finished.
		_threadsMap.remove(handler);
	}
	
	public synchronized boolean removeNetworkCallbackAndcancel(Callbacks netHandler) {
		cancelNetworkOperation(netHandler);
		
		removeNetworkCallBack(netHandler);
		
		return true;
	}
	
	public synchronized boolean cancelNetworkOperation(Callbacks netHandler) {
		List<FetchThread> threadList = _threadsMap.get(netHandler);
		if (threadList != null) {
			for (FetchThread thread:threadList) {
				// Do not interrupt the thread itself; only mark it destroyed so that
				// it skips calling the callback once it finishes.
				thread.destroy();
			}	
		}
		
		removeThread(netHandler);	
		return true;
	}

	public synchronized void removeNetworkCallBack(Callbacks netHandler) {
		_callbackSet.remove(netHandler);
	}

	public boolean cancelOperationByType(int operType) {
		return true;
	}
	
	public JsonParser getParser() {
		if (_parser == null)
			_parser = new JsonParser();
		
		return _parser;
	}
	
	private class FetchThread implements Runnable {
		private final RESTRequest _request;
		private Class<?> _targetClass;
		/**
		 * Set by cancelNetworkOperation; once true, download and parse return null and
		 * notifyCaller skips the callback.
		 */
		private boolean _destroy = false;

		public FetchThread(RESTRequest request, Class<?> targetClass) {
			_request = request;
			_targetClass = targetClass;
			addThread(_request.getTarget(), this);
		}
		
		public void destroy() {
			_destroy = true;
		}
		
		private void notifyCaller(int status, RESTResponse restRes) {
			
			// A null response returns at once, so the start and HTTP-done notifications never
			// reach a callback.
			if (restRes == null) {
				return;
			}
			
			try {
				restRes.setRequest(_request);
				
				// Notify network over for callback
				if (_destroy == false && _callbackSet.contains(_request.getTarget())) {
					
					// Both branches take the callback through popTarget; a DONE_OK response with
					// status 400 or more still goes to onNetError as NET_OPER_HTTP_FAILED, while
					// any other status is passed to onNetError unchanged.
					if (status == NET_OPER_DONE_OK) {
						
						// Need to set the target tag
						restRes.setTag(_request.getTag());
						
						Callbacks callBack = _request.popTarget();
						if (restRes.getStatusCode() >= 400)
							callBack.onNetError(NET_OPER_HTTP_FAILED, restRes, _request.getOper());
						else {
							if (DEBUG)
								Log.i(LOG_TAG, "On net done " + restRes.getStatusCode());
							callBack.onNetDataDone(restRes, _request.getOper());
						}	
					} else {
						_request.popTarget().onNetError(status, restRes, _request.getOper());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		private RESTResponse download() throws Exception {
			// A thread cancelled before it starts makes no network call; run then reports a
			// general failure, which notifyCaller drops because the flag is set.
			if (_destroy)
				return null;
			
			long time = System.currentTimeMillis();
			
			if (DEBUG)
				Log.v(LOG_TAG, "request:" + _request.getUrlPath());
			
			RESTClient restClient = new RESTClient(_request);
			RESTResponse res = restClient.getResponse();
			
			if (DEBUG)
				Log.v(LOG_TAG, "response:" + _request.getUrlPath() + " time: "
						+ (System.currentTimeMillis() - time));
			
			if (res == null) {
				return null;
			} else {
				if (DEBUG) {
					Log.d(LOG_TAG, "" + res.getStatusCode() + " " + res.getErrMessage());
				}
				notifyCaller(NET_OPER_HTTP_DONE, null);
			}
			
			return res;
		}
		
		private void notifyError(RESTResponse resp, int status, Exception e) {
			try {
			if (DEBUG) {
				Log.i(LOG_TAG, "Error " + (status) + " " + 
						(resp != null ? resp.getErrMessage() : ""));
			}
			
			// Without a response, one is built whose status code is the error code, e.g. -10 for
			// NET_OPER_GEN_FAILED, carrying the exception if there was one.
			if (resp == null) {
				resp = new RESTResponse();
				resp.setStatusCode(status);
				resp.setException(e);
			}
			
			notifyCaller(status, resp);
			
			} catch(Exception ee) {
				ee.printStackTrace();
			}
		}
		
		private Object parse(InputStream rawData) {
			Object obj = null;
			try {
			if (DEBUG) {
				String res = streamToString(rawData);
				Log.d(LOG_TAG, "RESPONSE BODY: " + res);
				obj = getParser().parse(res, _targetClass);
			}
			else
				obj = getParser().parse(rawData, _targetClass);
			
			if (_destroy)
				obj = null;
			} catch (OutOfMemoryError e) {
				Log.d(LOG_TAG, "OutOfMemoryError");
			}
			
			return obj;
		}
		
		private Object parse(String rawData) {
			Object obj;
			if (_destroy)
				obj = null;
			else
				obj = getParser().parse(rawData, _targetClass);
			
			return obj;
		}
		
		private String streamToString(InputStream in) {
			StringBuilder sb = new StringBuilder(500*1024);
			BufferedReader bis = new BufferedReader(new InputStreamReader(in));
			try {
				String line = null;
				// readLine drops line terminators, so a body of "{", "\"a\":1" and "}" on three
				// lines is joined as {"a":1}; a read error returns whatever was read so far.
				while ((line = bis.readLine()) != null) {
					sb.append(line);
				}
				bis.close();
			}
			catch(IOException ioe) { ioe.printStackTrace(); }
			return sb.toString();
		}
		
		@Override
		public void run() {
			Callbacks target = _request.getTarget();
			RESTResponse restRes;
			try {
				notifyCaller(NET_OPER_START, null);
				
				// A cached object is used only when the request allows reading from cache, and it
				// is delivered as a synthetic 200 response with no body or headers.
				Object cachedItem = JsonCacheManager.getInstance().get(_request);
				if (cachedItem != null && _request.getFromCache()) {
					restRes = new RESTResponse();
					restRes.setStatusCode(200);
					restRes.setJsonObj(cachedItem);
				}
				else {
					try {
						restRes = download();				 	
					} catch (Exception e) {
						notifyError(null, NET_OPER_GEN_FAILED, e);
						return;
					}
					
					if (restRes == null) {
						notifyError(null, NET_OPER_GEN_FAILED, null);
						return;
					}
					
					// Do parsing
					Object jsonObj = null;
					// HTTP errors are reported as NET_OPER_GEN_FAILED with the server response
					// attached, so the caller can still read its status code and body.
					if (restRes.getStatusCode() >= 400) {
						notifyError(restRes, NET_OPER_GEN_FAILED, null);
						return;
					}
					
					if (_targetClass != null) {
						if (DEBUG) {
							Log.d(LOG_TAG, "RESPONSE HEADERS: " + restRes.getHeaders().toString());
						}
						if (restRes.getBody() != null) {
							jsonObj =  parse(restRes.getBody());
							
							if (jsonObj != null) {
								restRes.setJsonObj(jsonObj);
								// Do caching here 
								if (_request.getDoCache()) {
									JsonCacheManager.getInstance().put(restRes);
								}
							}
						}
						// Responses with status 200 or 204 are accepted even without a parsed body
						if (jsonObj == null && (restRes.getStatusCode() != 204 && restRes.getStatusCode() != 200)) {
							// For example, a 201 with an unparsable body fails here with
							// NET_OPER_PARSE_FAILED, while a 204 with no body reaches
							// onNetDataDone with a null parsed object.
							notifyError(restRes, NET_OPER_PARSE_FAILED, null);
							return;
						}
					}
				}
					
				notifyCaller(NET_OPER_DONE_OK, restRes);
			} catch (Exception generalE) {
				notifyError(null, NET_OPER_GEN_FAILED, generalE);
			}finally {	
				removeThread(target);
			}
		}
	}
}
