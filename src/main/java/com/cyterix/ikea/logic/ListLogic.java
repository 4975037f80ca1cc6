/*
 * Caches a user's list and list-related reference data in a lazily created singleton, and sends
 * create, update and welcome-data requests through sendRequest. Replies arrive in onNetDataDone,
 * which dispatches on the operation key. A created list is persisted to shared preferences and
 * then handed to the waiting callback. An updated list is handed on without being stored, and
 * welcome data is cached without notifying anyone. getList reads the persisted list back on first
 * use, and clearData erases it.
 */
package com.cyterix.ikea.logic;

import REST.RESTResponse;

import android.util.Log;

import com.torrino.network.Callbacks;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyterix.ikea.entities.CreateNewList;
import com.cyterix.ikea.entities.List;
import com.cyterix.ikea.entities.ListDetail;
import com.cyterix.ikea.entities.ListDetailsWelcomeData;
import com.cyterix.ikea.entities.ListProductStatuses;
import com.cyterix.ikea.entities.PriceRange;
import com.cyterix.ikea.network.UiCallback;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.network.requests.BaseReq;
import com.cyterix.ikea.network.requests.UserRequest;
import com.cyterix.ikea.utils.Defines;

import java.io.StringWriter;
import java.util.ArrayList;

public class ListLogic extends BaseLogic {



    /**
     * Shared-preferences key under which saveList stores the list's JSON and clearData writes an
     * empty string.
     */
    private static final String LIST = "com.cyterix.ikea.event_list";

    /**
     * Created by the first getInstance call with no locking; every caller then shares this one
     * instance and its caches.
     */
    private static ListLogic _instance;
    /**
     * Lookup tables that stay null until their setters run; while unset, getListDetailByEventType
     * and getListDetailsWelcomeData return null.
     */
    private ArrayList<ListDetail> _listDetails;
    private ArrayList<ListDetailsWelcomeData> _listDetailsWelcomeData;
    private ArrayList<ListProductStatuses> listProductStatuses;
    private ArrayList<PriceRange> priceRanges;
    /**
     * In-memory copy of the persisted list; null means getList will try loading it from
     * preferences.
     */
    private List list;

    private ListLogic() {

    }

    public static ListLogic getInstance() {
        if (_instance == null) {
            _instance = new ListLogic();
        }
        return _instance;
    }

    public void createNewList(final Callbacks cbHandler, CreateNewList newList) {
        // Stamps the logged-in user's GUID as the owner before the request is built; if getUser
        // returns null, this line throws NullPointerException.
        newList.UserId = UserLogic.getInstance().getUser().GUID;

        final BaseReq req = UserRequest.getUserCreateListRequest(cbHandler, newList);
        sendRequest(req);
    }

    /**
     * Unlike createNewList, this sets no owner id and leaves the cached list alone; the reply is
     * only passed on to the callback.
     */
    public void updateList(final Callbacks cbHandler, List updateList) {
        final BaseReq req = UserRequest.getUpdateListRequest(cbHandler, updateList);
        sendRequest(req);
    }

    /**
     * The reply is stored through setListDetailsWelcomeData in onNetDataDone; that method does not
     * call this handler back.
     */
    public void getListDetailsWelcomeData(UiHandler handler) {
        BaseReq req = UserRequest.getListDetailsWelcomeData(handler);
        sendRequest(req);
    }

    @Override
    public void onNetDataDone(RESTResponse restRes, int operationKey) {
        UiCallback cb = null;
        switch (operationKey) {
            // create list
            case Defines.OP_CREATE_USER_LIST:
                // The list is saved before the caller is notified, so a callback that calls
                // getList already sees the new list.
                List newList = (List)restRes.getJsonObj();
                saveList(newList);

                cb = (UiCallback) restRes.getRequest().popTarget();
                notifyCaller(cb, newList, operationKey);
                break;
            // update list
            case Defines.OP_UPDATE_LIST:
                cb = (UiCallback) restRes.getRequest().popTarget();
                notifyCaller(cb, (List)restRes.getJsonObj(), operationKey);
                break;
            // list details welcome data
            case Defines.OP_GET_LIST_DETAILS_WELCOME_DATA:
                // A null payload keeps any earlier welcome data instead of clearing it.
                if(restRes.getJsonObj() != null) {
                    ArrayList<ListDetailsWelcomeData> listDetailsWelcomeData = (ArrayList<ListDetailsWelcomeData>) restRes.getJsonObj();
                    getInstance().setListDetailsWelcomeData(listDetailsWelcomeData);
                }
                break;
            default:
                break;
        }
    }

    public void setListsDetails(ArrayList<ListDetail> listDetails) {
        _listDetails = listDetails;
    }

    public void setPriceRanges(ArrayList<PriceRange> priceRanges) {
        this.priceRanges = priceRanges;
    }

    public void setListProductStatuses(ArrayList<ListProductStatuses> statuses) {
        this.listProductStatuses = statuses;
    }

    public void setListDetailsWelcomeData(ArrayList<ListDetailsWelcomeData> arrListDetailsWelcomeData){
        this._listDetailsWelcomeData = arrListDetailsWelcomeData;
    }

    public ArrayList<ListProductStatuses> getListProductStatuses() {
        return listProductStatuses;
    }
    public ArrayList<PriceRange> getPriceRanges() {
        return priceRanges;
    }

    public ListDetail getListDetailByEventType(Defines.EventType eventType) {
        if (_listDetails == null) {
            return null;
        }

        // Linear scan that returns the first entry whose ListType equals the enum's id. For
        // example, an event type with id 3 matches the first detail with ListType 3; if nothing
        // matches, the result is null.
        for (int i = 0; i < _listDetails.size(); i++) {
            if (_listDetails.get(i).ListType == eventType.getId()) {
                return _listDetails.get(i);
            }
        }
        return null;
    }

    /**
     * Uses the same first-match scan as getListDetailByEventType, but keyed by a raw int. Returns
     * null if no welcome data is stored or no entry matches.
     */
    public ListDetailsWelcomeData getListDetailsWelcomeData(int eventType) {
        if (_listDetailsWelcomeData == null) {
            return null;
        }

        for (int i = 0; i < _listDetailsWelcomeData.size(); i++) {
            if (_listDetailsWelcomeData.get(i).ListType == eventType) {
                return _listDetailsWelcomeData.get(i);
            }
        }
        return null;
    }

    /**
     * The load runs only while the cached list is null, so when nothing is stored or parsing
     * fails, preferences are read again on every call.
     */
    public List getList()
    {
        if (this.list == null)
        {
            this.list = loadList();
        }
        return this.list;
    }


    /**
     * Serializes the list to JSON and commits it synchronously under LIST, and makes it the list
     * getList returns. Any failure is printed and swallowed, leaving the previously stored value.
     */
    private void saveList(List list) {
        this.list = list;
        ObjectMapper mapper = new ObjectMapper();

        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jsonGenerator = new JsonFactory().createJsonGenerator(sw);
            mapper.writeValue(jsonGenerator, list);
            String jsonString = sw.toString();
            sw.close();
            Log.i("SAM", "success");
            getJifitSharedPrefs().edit().putString(LIST, jsonString).commit();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is missing, when it holds an empty string (as clearData leaves
     * it), or when it can't be parsed into a List. Parse errors are printed and swallowed.
     */
    private List loadList() {
        String listString = getJifitSharedPrefs().getString(LIST, null);
        List myList = null;
        if(listString != null && listString.length() > 0)
        {
            ObjectMapper mapper = new ObjectMapper();
            try {
                myList = mapper.readValue(listString, List.class);
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        return myList;
    }

    @Override
    protected void clearData()
    {
        // Writes an empty string rather than removing the key, and loadList treats that as no
        // list. The in-memory copy is dropped too, so the next getList reads preferences again and
        // returns null.
        getJifitSharedPrefs().edit().putString(LIST, "").commit();
        list = null;
        super.clearData();
    }
}
