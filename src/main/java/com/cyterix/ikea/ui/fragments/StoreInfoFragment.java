/*
 * Shows the current user's pickup store: its name in the action bar, opening hours, address,
 * formatted phone number and a map marker, with a dial button, a directions link and a link to
 * choose another store. onCreateView looks up the store from the user's list StoreId, then finds
 * the views, fills them, wires the clicks and styles the action bar. The map comes later through
 * onMapReady, which reads the same mStore field. The dial, directions and store-chooser clicks
 * each send an analytics event first. The host must be an IkeaMainActivity, because its action
 * bar, fonts and store chooser are reached by casting mContext or getActivity().
 */
package com.cyterix.ikea.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.StoreLC;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.StoreLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class StoreInfoFragment extends BaseCyterixFragment implements OnMapReadyCallback {

    private final String TAG = "StoreInfoFragment";

    /**
     * Store shown by this screen, looked up on every onCreateView. It may be null, and then the
     * details, call button, map marker and directions launch are all skipped.
     */
    private StoreLC mStore;
    private TextView getDirection, phone, mStoreHoursOfWork, mStoreAddressInfo,
            lookingForDifferentStore;
    private Context mContext;
    private RelativeLayout call;
    private View view;
    private Dialog pickupLoctionDialog;
    private TableLayout storeInfoBackground;
    private ImageLoader mImageLoader;
    /**
     * Set only in onMapReady, so it stays null until the map has loaded; initMap checks for that.
     */
    private GoogleMap mGoogleMap;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.store_info_fragment, null, false);
        // The store is set before initFields asks for the map, so onMapReady marks this store and
        // not the one this screen showed before (the view is made again for the same fragment).
        mStore = StoreLogic.getInstance().getStoreById(UserLogic.getInstance().getUser().List.StoreId);
        // initFields must run first, because it sets mContext and finds the views that
        // initStoreData, initOnClick and populateUI use.
        initFields();
        initStoreData();
        initOnClick();
        populateUI();
        return view;
    }

    private void initFields() {
        // Held as a Context but cast to IkeaMainActivity wherever the action bar or the store
        // chooser is needed.
        mContext = getActivity();
        call = (RelativeLayout) view.findViewById(R.id.call_button);
        phone = (TextView) view.findViewById(R.id.call_button_phone);
        getDirection = (TextView) view.findViewById(R.id.get_directions_text_view);
        mStoreHoursOfWork = (TextView) view.findViewById(R.id.store_hours_of_work);
        mStoreAddressInfo = (TextView) view.findViewById(R.id.store_address_info);
        storeInfoBackground = (TableLayout) view.findViewById(R.id.store_info_background);
        lookingForDifferentStore = (TextView) view.findViewById(R.id.looking_for_different_store);
        // load google map
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(
                R.id.map_fragment)).getMapAsync(this);
    }

    private void initOnClick() {
        lookingForDifferentStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				// Sends the pickup-location event, then asks the host activity to open its store
				// or province chooser with true. A host that is not an IkeaMainActivity throws
				// ClassCastException here.
				GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_settings),
						getString(R.string.action_button_click),
						getString(R.string.label_pickup_location));

                ((IkeaMainActivity) mContext).openChooseStoresOrProvinces(true);
            }
        });

        // Setting a listener makes the table clickable, so taps on it are consumed here instead of
        // reaching the views behind it.
        storeInfoBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        getDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics call is inside the try as well, so if it fails, the directions
                // launch is skipped.
                try {
                    // analytics event
                    GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_store_info),
                            getString(R.string.action_button_click),
                            getString(R.string.label_get_direction));

                    // With no store there is nothing to point at, so the click ends after the
                    // analytics event.
                    if (mStore == null) {
                        return;
                    }
                    double latitude = mStore.Lat;
                    double longitude = mStore.Lon;

                    // For example, Lat 45.5 and Lon -73.6 give the query "45.5,-73.6". Uri.encode
                    // turns the comma into %2C, which makes "geo:0,0?q=45.5%2C-73.6&z=16": a
                    // search for that point at zoom 16.
                    String geoUri = "geo:0,0";

                    String query = latitude + "," + longitude;
                    String encodedQuery = Uri.encode(query);
                    geoUri += "?q=" + encodedQuery + "&z=16";
                    Uri uri = Uri.parse(geoUri);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                    // This throws ActivityNotFoundException if no app handles geo URIs. The
                    // surrounding catch logs it.
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "Directions failed", e);
                }
            }
        });
    }

    private void populateUI() {
        UiUtils.setUnderLine(lookingForDifferentStore);

        // The ImageLoader singleton is set up only once per process with the default
        // configuration. A later screen that finds it already set up keeps the existing settings.
        mImageLoader = ImageLoader.getInstance();
        if (!mImageLoader.isInited()) {
            mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
            mImageLoader.handleSlowNetwork(true);
        }
        // An exception from the cast or from the action bar calls is logged instead of thrown.
        try {
            ((IkeaMainActivity) mContext).getIkeaActionBar().setActionBarVisible(true);
            ((IkeaMainActivity) mContext).getIkeaActionBar().setActionBarStyle(JActionBar.JActionBarType.WITH_MENU_AND_CHECK_LIST_BUTTONS);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void initStoreData() {
        // With no store, the text views keep their layout contents and the call button gets no
        // listener.
        if (mStore != null) {
            setActionBarTitle();
            // OpeningHours is read as HTML, so its tags are shown as formatting rather than as
            // text.
            mStoreHoursOfWork.setText(Html.fromHtml(mStore.OpeningHours));
            mStoreAddressInfo.setText(mStore.Address);

            // The string needs at least six characters once dots are removed. For example,
            // "514.555.1234" becomes "5145551234" and is shown as "(514) 555-1234".
            String phoneString = mStore.StorePhone.replace(".", "");
            phone.setText("(" + phoneString.substring(0, 3) + ") "
                    + phoneString.substring(3, 6) + "-"
                    + phoneString.substring(6));
            call.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // analytics event
                        GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_store_info),
                                getString(R.string.action_button_click),
                                getString(R.string.label_phone));

                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // Uses the raw StorePhone with its dots. ACTION_DIAL only opens the dialer
                        // with the number filled in; it does not place the call.
                        callIntent.setData(Uri.parse("tel:" + mStore.StorePhone));
                        startActivity(callIntent);
                    } catch (Exception e) {
                        Log.e("dialing", "Call failed", e);
                    }
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the map for initMap, which may be called with a null map or store and then does
        // nothing.
        mGoogleMap = googleMap;
        initMap();
    }

    private void initMap() {
        // Called once per map, from onMapReady; mStore is set by then. Each call adds a marker.
        if (mGoogleMap != null && mStore != null) {
            // Zoom 10 gives a wide view around the store, much wider than the zoom 16 the
            // directions link asks for.
            float zoom = 10.0f;
            LatLng latLng = new LatLng(mStore.Lat, mStore.Lon);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            mGoogleMap.addMarker(markerOptions);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the map child fragment when the view is torn down. commitAllowingStateLoss lets
        // the removal go through even after the state has been saved, where commit would throw.
        getChildFragmentManager().beginTransaction()
                .remove(getChildFragmentManager().findFragmentById(R.id.map_fragment)).commitAllowingStateLoss();
    }

    @Override
    protected void setSharing() {
        // Not needed for this fragment
    }

    @Override
    public int getScreenNameRes() {
        return 0;
    }

    @Override
    public void closeBubble() {
        // Not needed for this fragment
    }

    @Override
    protected void setActionBarTitle() {
        try {
            ((IkeaMainActivity) mContext).getIkeaActionBar().setTitle(mStore.StoreName);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void setActionBarRightButton() {

    }

    @Override
    protected void setFonts(View view) {
        // Uses getDirection and the other view fields, so it needs initFields to have run first.
        // The three section titles get the regular weight; the values and the link get the medium
        // weight.
        final TextView hourstitle =(TextView) view.findViewById(R.id.hours_title);
        final TextView telephoneTitle =(TextView) view.findViewById(R.id.telephone_title);
        final TextView addressTitle =(TextView) view.findViewById(R.id.address_title);
        hourstitle.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
        telephoneTitle.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
        addressTitle.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
        getDirection.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));
        mStoreHoursOfWork.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));
        mStoreAddressInfo.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));
        phone.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));
        lookingForDifferentStore.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));
    }

    @Override
    public void closeDialogs() {
        if (pickupLoctionDialog != null) {
            pickupLoctionDialog.dismiss();
        }
    }
}
