/*
 * Finds the user's nearest store from the device location and lets them confirm it or choose
 * another. onResume checks that the GPS provider is on and location permission is held. It then
 * gets a location fix and requests store data with the coordinates through mHandler, which is
 * registered with LogicManager. The OP_GET_DATA_STORES reply caches provinces, stores and regions
 * and shows the store flagged IsClosest. Finish saves mStoreId through updateOrSaveList, and the
 * save replies open the dashboard. A denied permission, location turned off, or "choose a
 * different store" all lead to openChooseStoresOrProvinces(false).
 */
package com.cyterix.ikea.ui.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.CoRegisterCreate;
import com.cyterix.ikea.entities.List;
import com.cyterix.ikea.entities.StoreDataLC;
import com.cyterix.ikea.entities.StoreLC;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.LogicManager;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.logic.SettingsLogic;
import com.cyterix.ikea.logic.StoreLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.IkeaPreferences;
import com.cyterix.ikea.utils.LocationManager;
import com.cyterix.ikea.utils.PermissionAllowed;

import java.util.ArrayList;

public class ChooseStoreFragment extends BaseCyterixFragment {

    private static String TAG = ChooseStoreFragment.class.getSimpleName();
    /**
     * The activity captured in onCreateView; callbacks cast it to IkeaMainActivity to navigate.
     */
    private Context mContext;
    private View mLayout;

    /**
     * Registered with LogicManager so replies to requests made with it come back to onNetDataDone
     * and onNetError.
     */
    private UiHandler mHandler;

    private TextView mSelectingAPreferredStoreTextView;
    private TextView mYourNearestStoreIsTextView;
    private TextView mShoppingNameTextView;
    private TextView mShoppingAddressTextView;
    private TextView mChooseADifferentStoreTextView;
    private TextView mFinishTextView;

    /**
     * Coordinates as strings; they stay empty when no location fix is available and are sent that
     * way.
     */
    private String mLat;
    private String mLong;

    /**
     * Starts at 1 in onCreateView and is replaced only when the store data reply contains a store
     * flagged closest, so Finish before that reply saves store 1.
     */
    private int mStoreId;

    /**
     * Matched in onRequestPermissionsResult to recognise the location permission reply.
     */
    public final static int LOCATION_REQUEST_CODE = 11;

    /**
     * Checked again inside the location callback, which may run after permission state has
     * changed.
     */
    private boolean mLocationPermission = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        mLayout = inflater.inflate(R.layout.choose_store_fragment, container, false);
        ((IkeaMainActivity) getActivity()).lockMenus();

        // The handler is registered before any request is made, since onResume can start the store
        // lookup right after the view is created.
        mHandler = new UiHandler(this);
        LogicManager.getInstance().registerHandler(mHandler);

        mLat = "";
        mLong = "";
        mStoreId = 1;

        ((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarVisible(false);
        ((IkeaMainActivity) getActivity()).lockMenus();

        initViews();

        return mLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the location settings screen opened by showAlert
        // re-checks and can start the lookup.
        if (isLocationEnabled()) {
            // The lookup starts here only when the check returns true; otherwise it can start from
            // onRequestPermissionsResult once LOCATION_REQUEST_CODE comes back granted.
            if ((PermissionAllowed.isPermissionAllowed(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_REQUEST_CODE))) {
                mLocationPermission = true;
                getClosestStoreByLocation();
            }
        }
        else {
            showAlert();
        }
    }


    @Override
    public void onNetDataDone(Object netData, int opCode) {
        ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        if (opCode == Defines.OP_GET_DATA_STORES) {
            StoreDataLC storeDataLC = (StoreDataLC)netData;
            // Caches the full store data so later screens can use it; ChooseProvincesFragment
            // reads its province list from ProductLogic.getProvinces.
            ProductLogic.getInstance().setProvinces(storeDataLC.Provinces);
            ProductLogic.getInstance().setStores(storeDataLC.Stores);
            ProductLogic.getInstance().setRegions(storeDataLC.Regions);
            StoreLogic.getInstance().setStoreLC(storeDataLC.Stores);
            // When no store is flagged closest, mStoreId keeps its default and the store labels
            // are left unchanged.
            StoreLC closestStore = getClosestStore(storeDataLC.Stores);
            if (closestStore != null) {
                mStoreId = closestStore.StoreId;
                mShoppingNameTextView.setText(closestStore.StoreName);
                // Shown as "Address, City", for example "12 Main Road, Springfield".
                mShoppingAddressTextView.setText(closestStore.Address + ", " + closestStore.City);
            }
        }
        else if (opCode == Defines.OP_UPDATE_LIST) {
            User user = UserLogic.getInstance().getUser();
            if (netData != null) {
                user.List = (List) netData;
                user.Lists.add(user.List);
                UserLogic.getInstance().saveUser(user);
            }
            ((IkeaMainActivity) mContext).openDashBoard();
        }
        else if (opCode == Defines.OP_CREATE_USER_LIST) {
            List list = (List) netData;
            if (list != null) {
                // Here the reply only replaces the current list before the user is saved and the
                // dashboard opened.
                UserLogic.getInstance().getUser().List = list;

                UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());
            }
            ((IkeaMainActivity) mContext).openDashBoard();
        }
        else if (opCode == Defines.OP_SAVE_SETTINGS) {
            User user = (User)netData;
            if (user != null) {
                UserLogic.getInstance().saveUser(user);
                UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());
                // Keeps the saved list's id in preferences under Defines.LIST_ID.
                IkeaPreferences.savePreference(Defines.LIST_ID, user.List.ListId, getContext());
                ((IkeaMainActivity) getActivity()).refreshLeftMenu();
            }
            ((IkeaMainActivity) mContext).openDashBoard();
        }
    }

    @Override
    public void onNetError(int errorCode, Object errorData, int opCode) {
        Log.d(TAG, "onNetError() called with: errType = [" + errorCode + "], obj = [" + errorData + "], operationKey = [" + opCode + "]");
        if (errorCode == Defines.NO_INTERNET) {
            showConnectionError();
        }
        // Unlike the provinces fragment, errors are not passed on to super here.
        try {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        } catch (Exception ignored) {}
    }

    @Override
    public int getScreenNameRes() {
        return 0;
    }

    @Override
    public void closeBubble() {

    }

    @Override
    protected void setFonts(View v) {

    }

    @Override
    protected void setSharing() {

    }

    @Override
    public void closeDialogs() {

    }

    @Override
    protected void setActionBarTitle() {

    }

    @Override
    protected void setActionBarRightButton() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST_CODE:
                // An empty grantResults array means the request was interrupted and is treated as
                // a denial; only the first result is checked.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermission = true;
                    getClosestStoreByLocation();
                }
                else {
                    // Without permission the user is sent to the manual store or province chooser.
                    mLocationPermission = false;
                    ((IkeaMainActivity) mContext).openChooseStoresOrProvinces(false);
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        mSelectingAPreferredStoreTextView = (TextView) mLayout.findViewById(R.id.dont_have_a_nearby_store_textView);
        mYourNearestStoreIsTextView = (TextView) mLayout.findViewById(R.id.your_nearest_store_is_textView);
        mShoppingNameTextView = (TextView) mLayout.findViewById(R.id.shopping_name_textView);
        mShoppingAddressTextView = (TextView) mLayout.findViewById(R.id.shopping_address_textView);
        mChooseADifferentStoreTextView = (TextView) mLayout.findViewById(R.id.choose_a_different_store_textView);
        mFinishTextView = (TextView) mLayout.findViewById(R.id.finish_textView);

        mSelectingAPreferredStoreTextView.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.FREIGHTDISPBOOKITALIC));
        mYourNearestStoreIsTextView.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_REGULAR));
        mShoppingNameTextView.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_MEDIUM));
        mShoppingAddressTextView.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_REGULAR));
        mChooseADifferentStoreTextView.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_MEDIUM));

        mChooseADifferentStoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IkeaMainActivity) mContext).openChooseStoresOrProvinces(false);
            }
        });

        // Shows progress before saving; the dialog is dismissed at the start of onNetDataDone or
        // in onNetError.
        mFinishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IkeaMainActivity) getActivity()).showProgressDialog();
                updateOrSaveList();
            }
        });
    }

    /**
     * Saves the chosen store on the current list, with the rest of the user, on the server.
     * Without a current list it starts a new empty current list that keeps the previous list's
     * co-registrant. It is also appended to Lists and the user is saved. Requires the current
     * List to be non-null.
     */
    private void updateOrSaveList() {
        User user = UserLogic.getInstance().getUser();
        // A non-null ListId means the list exists on the server, so only its store is changed and
        // the full user is sent, with the reply arriving as OP_SAVE_SETTINGS.
        if (user.List.ListId != null) {
            user.List.StoreId = mStoreId;
            SettingsLogic.getInstance().saveSettings(mHandler, user);
            return;
        }
        List list = new List();

        CoRegisterCreate coRegister = new CoRegisterCreate();
        // The co-registrant is copied field by field from the old current list before user.List is
        // replaced below, because the copy reads through it.
        if (UserLogic.getInstance().getUser().List.CoRegister != null) {
            coRegister.LastName = UserLogic.getInstance().getUser().List.CoRegister.LastName;
            coRegister.FirstName = UserLogic.getInstance().getUser().List.CoRegister.FirstName;
            coRegister.Email = UserLogic.getInstance().getUser().List.CoRegister.Email;
            coRegister.ListId = UserLogic.getInstance().getUser().List.CoRegister.ListId;
            coRegister.ThumbnailURL = UserLogic.getInstance().getUser().List.CoRegister.ThumbnailURL;
        }
        UserLogic.getInstance().getUser().List = list;
        UserLogic.getInstance().getUser().List.CoRegister = coRegister;
        UserLogic.getInstance().getUser().Lists.add(list);

        UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());
    }

    @Nullable
    private StoreLC getClosestStore(ArrayList<StoreLC> stores) {
        // Linear scan that returns the first store flagged IsClosest, or null when none is.
        for (int i = 0; i < stores.size(); i++) {
            if (stores.get(i).IsClosest == true) {
                return stores.get(i);
            }
        }
        return null;
    }

    private void getClosestStoreByLocation() {
        ((IkeaMainActivity) getActivity()).showProgressDialog();
        LocationManager.getInstance(getActivity()).getCurrentLocation(new LocationManager.OnGoogleClientConnectListener() {
            @Override
            public void onGoogleClientConnect(Location location) {
                // If permission was not held when the location arrived, the user goes to the
                // manual chooser instead of a store lookup.
                if (!mLocationPermission) {
                    ((IkeaMainActivity) mContext).openChooseStoresOrProvinces(false);
                }
                else {
                    // Reset before reading the fix so a null location sends empty strings rather
                    // than coordinates from an earlier fix.
                    mLat = "";
                    mLong = "";
                    if (location != null) {
                        mLat = String.valueOf(location.getLatitude());
                        mLong = String.valueOf(location.getLongitude());
                    }
                    // The reply arrives in onNetDataDone as OP_GET_DATA_STORES.
                    ProductLogic.getInstance().getStoresData(mHandler, mLat, mLong);
                }
            }
        });
    }

    private boolean isLocationEnabled() {
        // Only the "gps" provider is checked, so a device with network location alone counts as
        // location off and shows the alert.
        return Settings.Secure.isLocationProviderEnabled(getActivity().getBaseContext().getContentResolver(), "gps");
    }

    private void showAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.ENABLE_LOC).setMessage(getString(R.string.LOC_OFF) + getString(R.string.use_this_app))
                .setPositiveButton(R.string.loc_settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Intent myIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings; on return, onResume checks
                                // again.
                                startActivity(myIntent);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                ((IkeaMainActivity) mContext).openChooseStoresOrProvinces(false);
                            }
                        }).setCancelable(false);
        // The dialog is not cancelable, so the user must pick one of its two buttons.
        dialog.show();
    }
}
