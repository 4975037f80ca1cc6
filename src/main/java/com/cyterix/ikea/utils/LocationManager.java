/*
 * Gets the device's last known location through a GoogleApiClient with the location services API.
 * getInstance keeps one lazily created instance, and the constructor builds the client and starts
 * an asynchronous connect. getCurrentLocation answers at once if the client is connected.
 * Otherwise it stores the listener, and onConnected calls it later. Only one listener is held; a
 * later call replaces an earlier pending one.
 */
package com.cyterix.ikea.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {

    private Context mContext;
    private String TAG = "LocationManager";

    /**
     * Created on the first getInstance call. The context given then is kept for the instance's
     * whole life, and later contexts are ignored.
     */
    private static LocationManager mInstance = null;

    private GoogleApiClient mGoogleApiClient;
    private OnGoogleClientConnectListener mGoogleClientConnectListener;

    public LocationManager(Context context) {
        mContext = context;
        buildGoogleClient();
        connectGoogleClient();
    }

    public static LocationManager getInstance(Context context){
        if(mInstance == null)
            mInstance = new LocationManager(context);

        return mInstance;
    }

    /**
     *  Builds the GoogleApiClient with the location services API, if not built yet.
     */
    private void buildGoogleClient(){
        if(mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }


    }

    /**
     * connect() returns at once; the outcome arrives in onConnected or onConnectionFailed.
     */
    private void connectGoogleClient(){
        if(!mGoogleApiClient.isConnected())
            mGoogleApiClient.connect();
    }

    public void getCurrentLocation(OnGoogleClientConnectListener listener){
        if(mGoogleApiClient.isConnected()) {
            listener.onGoogleClientConnect(getLocation());
        }
        else {
            mGoogleClientConnectListener = listener;
        }
    }

    /**
     * getLastLocation can return null when no location is known, so listeners must accept null.
     */
    private Location getLocation(){
        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "onConnected GoogleApiClient");
        // The stored listener is not cleared, so it fires again on every later reconnection.
        if(mGoogleClientConnectListener != null) {
            mGoogleClientConnectListener.onGoogleClientConnect(getLocation());
        }


    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "onConnectionSuspended GoogleApiClient");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection is only logged, so a pending listener never gets called.
        Log.i(TAG, "onConnectionFailed GoogleApiClient");
    }

    public interface OnGoogleClientConnectListener {
        void onGoogleClientConnect(Location location);
    }
}
