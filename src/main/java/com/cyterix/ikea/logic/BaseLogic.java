package com.cyterix.ikea.logic;

import REST.RESTResponse;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torrino.network.Callbacks;
import com.torrino.network.NetworkCallbacks;
import com.torrino.network.NetworkManager;
import com.cyterix.ikea.IkeaApplication;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.network.requests.BaseReq;
import com.cyterix.ikea.utils.Defines;

/**
 * Base class for data-access classes. contains method for sending request and
 * notifying UIs on data. Also listens to server callback and get data from
 * specific types of request from server.
 *
 */
public abstract class BaseLogic implements NetworkCallbacks {

    /*
     * (non-Javadoc)
     *
     * @see com.torrino.network.NetworkCallbacks#onNetDataDone(REST.
     * RESTResponse, int)
     */
    @Override
    public void onNetDataDone(RESTResponse restRes, int operationKey) {
        // Handle common requests, if needed

    }

    /*
     * (non-Javadoc)
     *
     * @see com.torrino.network.NetworkCallbacks#onNetError(int,
     * REST.RESTResponse, int)
     */
    @Override
    public void onNetError(int errType, RESTResponse resObj, int operationKey) {
        // This method will be global for all requests - per request you don't
        // have to do anything

        Log.i("TOM", "globalnet error");
        // When the response carries an exception, targets are popped until the first one whose
        // class is exactly UiHandler, and that handler shows a connection error. Targets after it
        // stay on the request. If no target is a UiHandler, nothing is shown.
        if (resObj.getException() != null) {

            Callbacks target = resObj.getRequest().popTarget();
            while (target != null) {
                // This is an exact class match, so a subclass of UiHandler is popped and skipped.
                if (target != null && target.getClass().equals(UiHandler.class)) {
                    UiHandler handler = (UiHandler) target;
                    handler.showConnectionError();
                    // Setting target to null ends the loop after the first matching handler.
                    target = null;
                } else {
                    target = resObj.getRequest().popTarget();
                }
            }

        } else {
            // Notify the caller
            notifyUiError((UiHandler) resObj.getRequest().popTarget(), resObj,
                    operationKey);
        }
    }

    // Notify UI on data.
    protected void notifyUi(UiHandler handler, Object obj, int operationKey) {
        // Handlers no longer registered with LogicManager are dropped without notice, so late
        // responses do nothing.
        if (LogicManager.getInstance().isHandlerRegistered(handler)) {
            handler.onNetDataDone(obj, operationKey);
        }
    }

    // notify relevant caller on data
    protected void notifyCaller(Callbacks uiHandler, Object obj,
            int operationKey) {
        if (uiHandler != null) {
            // Exact UiHandler instances go through the registration check. Any other Callbacks,
            // including UiHandler subclasses, are called directly. A null caller is ignored.
            if (uiHandler.getClass().equals(UiHandler.class)) {
                notifyUi((UiHandler) uiHandler, obj, operationKey);
            } else {
                uiHandler.onNetDataDone(obj, operationKey);
            }
        }

    }

    // notify error to relevant caller
    protected void notifyError(Callbacks uiHandler, Object obj, int operationKey) {
        // Unlike notifyCaller, this needs a non-null uiHandler, and obj must be a RESTResponse.
        if (uiHandler.getClass().equals(UiHandler.class)) {
            notifyUiError((UiHandler) uiHandler, (RESTResponse) obj,
                    operationKey);
        } else {
            uiHandler.onNetError(((RESTResponse) obj).getStatusCode(), obj,
                    operationKey);
        }

    }

    // notify error on data to UI
    protected void notifyUiError(UiHandler handler, RESTResponse resp,
            int operationKey) {
        if (LogicManager.getInstance().isHandlerRegistered(handler)) {
            // Any exception from the handler's own error path falls back to the generic connection
            // error.
            try {
                handler.onNetError(resp.getStatusCode(), resp, operationKey);
            } catch (Exception e) {
                handler.showConnectionError();

            }

        }

    }

    protected void sendRequest(BaseReq request) {

        // Adds this logic as a target of the request, alongside the caller's target.
        request.addTarget(this);
        // The static NetworkManager.DEBUG flag is set on every send to match the app's current
        // debug state.
        if (IkeaApplication.isDebug()) {
            NetworkManager.DEBUG = true;
        } else {
            NetworkManager.DEBUG = false;

        }
        // call get data from network manager with builded request
        NetworkManager.getInstance().getData(request);
    }

    // delete data - method that should be overriden by subclasses. called when
    // log out
    protected void clearData() {

    }

    // get the shared prefrences for the class stored in app context
    protected SharedPreferences getJifitSharedPrefs() {
        // Returns null when there is no application context yet. All logic classes share this one
        // preferences file.
        return (IkeaApplication.getContext() != null ? IkeaApplication
                .getContext().getSharedPreferences(
                        Defines.SHARED_PREFS,
                        Context.MODE_PRIVATE)
                : null);
    }

}
