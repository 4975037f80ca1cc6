/*
 * Receives network results, errors and connection failures; results and errors carry the key of
 * the operation they answer.
 */
package com.cyterix.ikea.network;

import com.torrino.network.Callbacks;

public interface UiCallback extends Callbacks<Object> {
	
	void onNetDataDone(final Object networkObject, final int responseKey);
	void onNetError(final int errorCode, final Object errorData, final int responseKey);
	void showConnectionError();

}
