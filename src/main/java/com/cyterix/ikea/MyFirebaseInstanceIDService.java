/*
 * Reacts to Firebase token refreshes by logging the new token and posting it to the backend, using
 * the same registration request as the GCM service. Its callbacks only log the result. getToken
 * lets other code read the current token without waiting for a refresh.
 */
package com.cyterix.ikea;

import REST.RESTResponse;

import android.util.Log;

import com.torrino.network.NetworkCallbacks;
import com.torrino.network.NetworkManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.cyterix.ikea.network.requests.GCMRequest;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendUpdateTokenRequest(refreshedToken);

    }

    private void sendUpdateTokenRequest(String refreshedToken) {

        NetworkCallbacks callbacks = new NetworkCallbacks() {

            @Override
            public void onNetError(int errType, RESTResponse resObj,
                                   int operationKey) {
                Log.i(TAG, "failed to send token");
            }

            @Override
            public void onNetDataDone(RESTResponse restRes, int operationKey) {
                Log.i(TAG, "Token sent successfully");
            }


        };

        // getData starts its own thread, so this method returns before the request completes.
        NetworkManager.getInstance().getData(
                GCMRequest.getRegisterTokenReq(callbacks,
                        refreshedToken));

    }

    /**
     * Reads the current token directly; it may be null if none has been issued yet.
     */
    public static String getToken() {
        // Get updated InstanceID token.
        return FirebaseInstanceId.getInstance().getToken();
    }

}
