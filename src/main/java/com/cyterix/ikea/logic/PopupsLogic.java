/*
 * Tracks which one-time popups the user has seen, as boolean flags in shared preferences. Most
 * setters raise a flag locally and also report the popup id through UpdateUserStates. Replies to
 * state requests arrive in onNetDataDone, which turns on the local flag for each id listed in the
 * response. The getters only read these flags. clearData resets the four popup-type flags.
 */
package com.cyterix.ikea.logic;

import REST.RESTResponse;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.entities.PopupList;
import com.cyterix.ikea.network.requests.BaseReq;
import com.cyterix.ikea.network.requests.PopupsRequest;
import com.cyterix.ikea.utils.Defines;

public class PopupsLogic extends BaseLogic {

    /**
     * TYPE_1 to TYPE_4 are the local flags for PopupsType ids 1 to 4, although the response
     * handler sets only ids 1, 3 and 4.
     */
    private static final String TYPE_1 = "com.cyterix.gifting.type1";
    private static final String TYPE_2 = "com.cyterix.gifting.type2";
    private static final String TYPE_3 = "com.cyterix.gifting.type3";
    private static final String TYPE_4 = "com.cyterix.gifting.type4";
    /**
     * Local-only flag: it is never reported through UpdateUserStates, and clearData does not reset
     * it.
     */
    private static final String VIEWED_LIST_ITEMS = "com.cyterix.gifting.viewed_list_items";
    private static PopupsLogic _instance;

    /**
     * Resets the four popup-type flags but leaves VIEWED_LIST_ITEMS as it is, then runs the base
     * clearing.
     */
    @Override
    public void clearData() {

        getJifitSharedPrefs().edit().putBoolean(TYPE_1, false).commit();
        getJifitSharedPrefs().edit().putBoolean(TYPE_2, false).commit();
        getJifitSharedPrefs().edit().putBoolean(TYPE_3, false).commit();
        getJifitSharedPrefs().edit().putBoolean(TYPE_4, false).commit();

        super.clearData();
    }

    private PopupsLogic() { }

    public static PopupsLogic getInstance() {
        if(_instance == null) {
            _instance = new PopupsLogic();
        }
        return _instance;
    }

    /**
     * Sends the popup's numeric id. The setters below pass a null callback here.
     */
    public void UpdateUserStates(final Callbacks cbHandler, PopupsType popupsType){
        final BaseReq req = PopupsRequest.getUserUpdateRequest(cbHandler, popupsType);
        sendRequest(req);
    }

    public void GetUserStates(final Callbacks cbHandler){
        final BaseReq req = PopupsRequest.getUserStates(cbHandler);
        sendRequest(req);
    }

    public boolean getlogic(){
        return true;
    }

    public void UserFirstTimeEntersListItemsView(){
        getJifitSharedPrefs().edit().putBoolean(VIEWED_LIST_ITEMS, true).commit();
    }

    /**
     * Returns true once UserFirstTimeEntersListItemsView has been called, and false before then.
     */
    public boolean IfUserFirstTimeEntersListItemsView(){
        return getJifitSharedPrefs().getBoolean(VIEWED_LIST_ITEMS, false);
    }

    public void UserFirstTimeEntersItemsViewInCatalog(){
        getJifitSharedPrefs().edit().putBoolean(TYPE_1, true).commit();
        UpdateUserStates(null, PopupsType.USER_FIRST_TIME_IN_ITEM_VIEW_CATALOG);
    }

    /**
     * Stores the given value, which may be false, but reports id 2 through UpdateUserStates
     * whatever the value is.
     */
    public void UserNotFirstTimeEntersItemsViewInCatalog(final boolean value) {
        getJifitSharedPrefs().edit().putBoolean(TYPE_2, value).commit();
        UpdateUserStates(null, PopupsType.USER_NOT_FIRST_TIME_IN_MANAGE_LIST);
    }

    public void setChipInPopupShowed() {
        getJifitSharedPrefs().edit().putBoolean(TYPE_2, true).commit();
        UpdateUserStates(null, PopupsType.USER_NOT_FIRST_TIME_IN_MANAGE_LIST);

    }

    public boolean getIfChipInPopupShowedInManageList() {
        return getJifitSharedPrefs().getBoolean(TYPE_2, false);
    }

    /**
     * Unlike the other setters, this one only sets the local flag and reports nothing.
     */
    public void UserFirstTimeEntersManageList(){
        getJifitSharedPrefs().edit().putBoolean(TYPE_3, true).commit();
    }

    public void UserFirstTimeInAppAfterSomeoneBoughtHim(){
        getJifitSharedPrefs().edit().putBoolean(TYPE_4, true).commit();
        UpdateUserStates(null, PopupsType.USER_FIRST_TIME_IN_APP_AFTER_SOMEONE_BOUGHT_HIM);
    }

    public boolean getIfUserFirstTimeEnteredItemsViewInCatalog() {
        return getJifitSharedPrefs().getBoolean(TYPE_1, false);
    }

    public boolean getIfUserFirstTimeEnteredManageList() {
        return getJifitSharedPrefs().getBoolean(TYPE_3, false);
    }

    public boolean getIfUserFirstTimeInAppAfterSomeoneBoughtHim(){
        return getJifitSharedPrefs().getBoolean(TYPE_4, false);
    }



    @Override   public void onNetDataDone(RESTResponse restRes, int operationKey) {
        switch (operationKey) {
            // get / update user popup states
            case Defines.OP_UPDATE_USER_STATES:
            // Both operations return the user's seen-popup ids, so they fall through to one shared
            // handler.
            case Defines.OP_GET_USER_STATES:
            // A null payload, null PopupList or null element throws inside this block and is
            // swallowed. Processing stops at that point, and any flags already set stay set.
            try {
                PopupList popupsArrayList = (PopupList)restRes.getJsonObj();
                for (Integer item : popupsArrayList.PopupList) {
                    // Each known id turns its flag on. For example, a PopupList of [1, 3] sets
                    // TYPE_1 and TYPE_3 and leaves TYPE_2 and TYPE_4 as they were, since id 2 has
                    // no branch and no flag is turned off here.
                    if (item == PopupsType.USER_FIRST_TIME_IN_ITEM_VIEW_CATALOG.getId()) {
                        // this is the first time user browses in a catalog
                        getJifitSharedPrefs().edit().putBoolean(TYPE_1, true).commit();
                    }
                    else if (item == PopupsType.USER_FIRST_TIME_IN_APP_AFTER_SOMEONE_BOUGHT_HIM.getId()) {
                        // this is the first time user is in the app after someone bought from his list
                        getJifitSharedPrefs().edit().putBoolean(TYPE_4, true).commit();
                    }
                    else if (item == PopupsType.USER_FIRST_TIME_IN_MANAGE_LIST.getId()) {
                        // this is the first time user edits list
                        getJifitSharedPrefs().edit().putBoolean(TYPE_3, true).commit();
                    }
                }
            } catch (Exception e) {
                // malformed response is ignored
            }
            break;
            default:
                break;
        }
        // Runs for every operation key, after any flag updates.
        super.onNetDataDone(restRes, operationKey);
    }

    /**
     * The numeric ids are what UpdateUserStates sends and what the response's PopupList entries
     * are compared against.
     */
    public enum PopupsType {

        USER_FIRST_TIME_IN_ITEM_VIEW_CATALOG(1),
        USER_NOT_FIRST_TIME_IN_MANAGE_LIST(2),
        USER_FIRST_TIME_IN_MANAGE_LIST(3),
        USER_FIRST_TIME_IN_APP_AFTER_SOMEONE_BOUGHT_HIM(4);
        private int _id;

        PopupsType(int id){
            _id = id;
        }

        public int getId(){
            return _id;
        }
    }

}
