/*
 * Forwards each network callback to a wrapped UiCallback by posting it to this Handler, so the
 * wrapped listener runs on the Looper of the thread that constructed the handler rather than on
 * the thread that reported the result.
 */
package com.cyterix.ikea.network;

import android.os.Handler;

public class UiHandler extends Handler implements UiCallback {
	
	public static final int DATA_OK    = 11;
	public static final int DATA_ERR   = 22;
	
	private UiCallback _uiCallbacks;
	
	public UiHandler(UiCallback cb){
		setUiCallbacks(cb);
	}
	
	public UiCallback getUiCallbacks() {
		return _uiCallbacks;
	}
	
	protected void setUiCallbacks(UiCallback cb) {
		this._uiCallbacks = cb;
	}

	@Override
	public void onNetDataDone(final Object object, final int operationKey) {
		// The wrapped callback is read when the Runnable runs, not when it is posted, so a
		// callback set in between receives the result.
		post(new Runnable() {
			
			@Override
			public void run() {
				_uiCallbacks.onNetDataDone(object, operationKey);
			}
		});
		
	}

	@Override
	public void onNetError(final int errType, final Object resObj, final int operationKey) {
		post(new Runnable() {
			
			@Override
			public void run() {
				_uiCallbacks.onNetError(errType, resObj,operationKey);
			}
		});
	}

    @Override
    public void showConnectionError() {
        post(new Runnable() {

            @Override
            public void run() {
                _uiCallbacks.showConnectionError();
            }
        });
    }
}
