/*
 * Lets the user pick a store grouped by region and saves it as the store of the user's current
 * list. On view creation it either reuses the regions, provinces and stores cached in ProductLogic
 * or shows a progress dialog and requests them through mHandler. onNetDataDone then caches the
 * reply in ProductLogic and StoreLogic, labels the three radio buttons and fills one store list
 * per region via sortStores. A region button shows its list in the adapter, and the adapter
 * reports a pick through onSelectedStore. Finish sends the settings, and the settings reply moves
 * on to the store info screen or the dashboard. Regions are read at indexes 0, 1 and 2, so the
 * region list must hold at least three entries.
 */
package com.cyterix.ikea.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.List;
import com.cyterix.ikea.entities.ProvinceLC;
import com.cyterix.ikea.entities.RegionLC;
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
import com.cyterix.ikea.ui.adapters.StoresProvincesAdapter;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.IkeaPreferences;

import java.util.ArrayList;

public class ChooseStoresOrProvincesFragment extends BaseCyterixFragment implements StoresProvincesAdapter.SelectStoreListener{
    private final static String TAG = ChooseStoresOrProvincesFragment.class.getSimpleName();
    /**
     * Created in onCreateView and registered with LogicManager; replies to this fragment's
     * requests come back through it to onNetDataDone or onNetError.
     */
    private UiHandler mHandler;
    private View mLayout;

    private TextView dontHaveNearbyStoreTextView;
    private RecyclerView store_from_province_recyclerView;
    private TextView skip_for_now_textView;
    private TextView mFinishTextView;
    StoresProvincesAdapter storesProvincesAdapter;
    private RadioButton btn_region_1;
    private RadioButton btn_region_2;
    private RadioButton btn_region_3;

    /**
     * Per-region store lists that back the three radio buttons. sortStores empties them before
     * it fills them, so a second visit (the view made again for this fragment) lists each store once.
     */
    ArrayList<StoreLC> storeLCs1 = new ArrayList<>();
    ArrayList<StoreLC> storeLCs2 = new ArrayList<>();
    ArrayList<StoreLC> storeLCs3 = new ArrayList<>();
    /**
     * Points at whichever region list was shown last, as the same object rather than a copy, so it
     * also sees later in-place refills by sortStores.
     */
    ArrayList<StoreLC> currentList = new ArrayList<>();

    /**
     * Read from the "FROM_STORE_INFO" argument. When true, the menus stay unlocked, the skip link
     * is hidden and a successful save returns to the store info screen instead of the dashboard.
     */
    private boolean isFromStoreInfo;
    private Context mContext;
    /**
     * -1 means no store is chosen. It is set by onSelectedStore and reset on every region switch,
     * and Finish with -1 opens the province chooser instead of saving.
     */
    private int mStoreId = -1;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogicManager.getInstance().registerHandler(mHandler);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mHandler = new UiHandler(this);
        mLayout = inflater.inflate(R.layout.choose_stores_or_provinces_fragment, container, false);
        // Must run before initUI, which uses isFromStoreInfo to decide whether the skip link is
        // visible.
        getMyArguments();
        initUI();

        if (!isFromStoreInfo) {
            ((IkeaMainActivity) getActivity()).lockMenus();
        }
        LogicManager.getInstance().registerHandler(mHandler);

        // Only provinces and stores are checked, yet the else branch reads regions. This holds
        // because onNetDataDone caches all three together.
        if (ProductLogic.getInstance().getProvinces() == null || ProductLogic.getInstance().getStores() == null) {
            ((IkeaMainActivity) getActivity()).showProgressDialog();
            ProductLogic.getInstance().getStoresData(mHandler, "", "");

        } else {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
            btn_region_1.setText(ProductLogic.getInstance().getRegions().get(0).Title);
            btn_region_2.setText(ProductLogic.getInstance().getRegions().get(1).Title);
            btn_region_3.setText(ProductLogic.getInstance().getRegions().get(2).Title);
            // This only fills the per-region lists; the adapter shows nothing until a region
            // button is clicked.
            setStores();
        }
        return mLayout;
    }

    private void setStores() {
        sortStores(ProductLogic.getInstance().getRegions(), ProductLogic.getInstance().getProvinces(), ProductLogic.getInstance().getStores());
    }

    /**
     * Works in two passes. The first puts each province's id into the list of the region whose
     * RegionId it carries and drops provinces of any other region. The second adds each store to
     * the region whose province-id list contains its ProvinceId and drops stores matching none.
     * For example, with region ids 10, 20 and 30, a province with id 5 and RegionId 20 lands in
     * provinceIdsInRegion2, so a store with ProvinceId 5 goes into storeLCs2. Each contains call
     * scans a list, so the cost grows with stores times provinces.
     */
    private void sortStores(ArrayList<RegionLC> regions, ArrayList<ProvinceLC> provinceLCs, ArrayList<StoreLC> storeLCs) {
        int regionId1 = regions.get(0).RegionId;
        int regionId2 = regions.get(1).RegionId;
        int regionId3 = regions.get(2).RegionId;

        ArrayList<Integer> provinceIdsInRegion1 = new ArrayList<Integer>();
        ArrayList<Integer> provinceIdsInRegion2 = new ArrayList<Integer>();
        ArrayList<Integer> provinceIdsInRegion3 = new ArrayList<Integer>();
        storeLCs1.clear();
        storeLCs2.clear();
        storeLCs3.clear();

        for(int i = 0; i < provinceLCs.size(); i++){
            ProvinceLC provinceLC = provinceLCs.get(i);
            // The else-if chain puts a province in at most one region; if two regions share an id,
            // the first match wins.
            if (provinceLC.RegionId == regionId1){
                provinceIdsInRegion1.add(provinceLC.ProvinceId);
            }else if (provinceLC.RegionId == regionId2){
                provinceIdsInRegion2.add(provinceLC.ProvinceId);
            }else if (provinceLC.RegionId == regionId3){
                provinceIdsInRegion3.add(provinceLC.ProvinceId);
            }

        }

        for(int i = 0; i < storeLCs.size(); i++) {
            StoreLC storeLC = storeLCs.get(i);
            if(provinceIdsInRegion1.contains(storeLC.ProvinceId)){
                storeLCs1.add(storeLC);
            }else if(provinceIdsInRegion2.contains(storeLC.ProvinceId)){
                storeLCs2.add(storeLC);
            }else if(provinceIdsInRegion3.contains(storeLC.ProvinceId)){
                storeLCs3.add(storeLC);
            }


        }
    }


    private void getMyArguments(){
        Bundle bundle = getArguments();
        // Without arguments, isFromStoreInfo keeps its default of false.
        if(bundle != null){
            isFromStoreInfo = bundle.getBoolean("FROM_STORE_INFO");
        }
    }

    private void initUI() {
        dontHaveNearbyStoreTextView = (TextView) mLayout.findViewById(R.id.dont_have_a_nearby_store_textView);
        store_from_province_recyclerView = (RecyclerView) mLayout.findViewById(R.id.provinces_recyclerView);
        btn_region_1= (RadioButton) mLayout.findViewById(R.id.btn_region_1);
        btn_region_2= (RadioButton) mLayout.findViewById(R.id.btn_region_2);
        btn_region_3= (RadioButton) mLayout.findViewById(R.id.btn_region_3);
        skip_for_now_textView = (TextView) mLayout.findViewById(R.id.skip_for_now_textView);
        mFinishTextView = (TextView) mLayout.findViewById(R.id.finish_textView);

        // These casts need the hosting activity to be IkeaMainActivity; any other host throws
        // ClassCastException here.
        btn_region_1.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_MEDIUM));
        btn_region_2.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_MEDIUM));
        btn_region_3.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_MEDIUM));

        dontHaveNearbyStoreTextView.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.FREIGHTDISPBOOKITALIC));

        storesProvincesAdapter = new StoresProvincesAdapter(getActivity(), this);
        store_from_province_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        store_from_province_recyclerView.setAdapter(storesProvincesAdapter);

        btn_region_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching region drops the earlier pick, because that store may not be in the
                // newly shown list.
                mStoreId = -1;
                storesProvincesAdapter.updateData(storeLCs1);
                currentList = storeLCs1;
            }
        });
        btn_region_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStoreId = -1;
                storesProvincesAdapter.updateData(storeLCs2);
                currentList = storeLCs2;
            }
        });
        btn_region_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStoreId = -1;
                storesProvincesAdapter.updateData(storeLCs3);
                currentList = storeLCs3;
            }
        });
        skip_for_now_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IkeaMainActivity)mContext).openChooseProvince(isFromStoreInfo);
            }
        });

        mFinishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no store picked, Finish acts like the skip link and saves nothing.
                if(mStoreId == -1){
                    ((IkeaMainActivity)mContext).openChooseProvince(isFromStoreInfo);
                } else {
                    ((IkeaMainActivity) getActivity()).showProgressDialog();
                    updateOrSaveList();
                }
            }
        });

        skip_for_now_textView.setVisibility(isFromStoreInfo ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNetDataDone(Object obj, int operationKey) {
        // getActivity() is null once the fragment is detached; any exception from the dismissal is
        // swallowed so the reply is still handled.
        try {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        } catch (Exception ignored) {
        }
        super.onNetDataDone(obj, operationKey);

        if(operationKey == Defines.OP_GET_DATA_STORES){
            StoreDataLC storeDataLC = (StoreDataLC) obj;
            // Caching here lets the next creation of this view take the cached branch in
            // onCreateView instead of refetching.
            ProductLogic.getInstance().setProvinces(storeDataLC.Provinces);
            ProductLogic.getInstance().setStores(storeDataLC.Stores);
            ProductLogic.getInstance().setRegions(storeDataLC.Regions);
            StoreLogic.getInstance().setProvince(storeDataLC.Provinces);
            StoreLogic.getInstance().setStoreLC(storeDataLC.Stores);
            btn_region_1.setText(storeDataLC.Regions.get(0).Title);
            btn_region_2.setText(storeDataLC.Regions.get(1).Title);
            btn_region_3.setText(storeDataLC.Regions.get(2).Title);

            setStores();
        }
        else if(operationKey == Defines.OP_UPDATE_LIST){
            // A non-null reply becomes the user's current list and is appended to Lists. The
            // dashboard opens even when the reply is null.
            User user = UserLogic.getInstance().getUser();
            if(obj != null){
                user.List = (List) obj;
                user.Lists.add(user.List);
                UserLogic.getInstance().saveUser(user);
            }
            ((IkeaMainActivity) mContext).openDashBoard();
        }
        else if(operationKey == Defines.OP_CREATE_USER_LIST){
            List list = (List) obj;
            if(list != null) {
                UserLogic.getInstance().getUser().List = list;
                UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());
            }
            ((IkeaMainActivity) mContext).openDashBoard();
        }
        else if (operationKey == Defines.OP_SAVE_SETTINGS) {

            // Handles the reply to the settings sent by updateOrSaveList. A non-null user is
            // stored, its list id is written to preferences and the left menu is refreshed.
            // Navigation happens whether or not the user is null.
            User user = (User) obj;

            if (user != null) {
                UserLogic.getInstance().saveUser(user);

                UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());

                IkeaPreferences.savePreference(Defines.LIST_ID, user.List.ListId, getContext());
                ((IkeaMainActivity) getActivity()).refreshLeftMenu();
            }
            if (isFromStoreInfo) {
                ((IkeaMainActivity) mContext).openStoreInfoScreen();

            } else {
                ((IkeaMainActivity) mContext).openDashBoard();
            }
        }
    }


    @Override
    public void onNetError(int errType, Object obj, int operationKey) {

        // Only the no-internet error shows a message; every error dismisses the dialog and is
        // passed on to the base class.
        if(errType == Defines.NO_INTERNET) {
            showConnectionError();
        }


        try {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        } catch (Exception ignored) {
        }

        super.onNetError(errType, obj, operationKey);
    }

    @Override
    public int getScreenNameRes() {
        return 0;
    }

    @Override
    public void closeBubble() {

    }

    @Override
    public void closeDialogs() {

    }

    @Override
    protected void setActionBarRightButton() {

    }

    @Override
    protected void setActionBarTitle() {

    }

    @Override
    protected void setFonts(View root) {

    }

    @Override
    protected void setSharing() {

    }

    @Override
    public void onSelectedStore(int storeId) {
        // Called by the adapter when a row is picked; a later pick overwrites the earlier one.
        mStoreId = storeId;
    }

    /**
     * Changes StoreId on the cached user's list object in place before sending, so the in-memory
     * list keeps the new store even if the request fails.
     */
    private void updateOrSaveList(){
        User user = UserLogic.getInstance().getUser();
        user.List.StoreId = mStoreId;
        SettingsLogic.getInstance().saveSettings(mHandler, user);
    }
}
