package com.torrino.network;

/**
 * Receives the result of a request: the data when it is done, or the error type.
 */
public interface Callbacks<T> {
	void onNetDataDone(T data, int operationKey);

	void onNetError(int errType, T data, int operationKey);
}
