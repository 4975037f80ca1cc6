/*
 * Sends settings, list-removal and URL-availability requests through UserRequest and forwards
 * their replies or errors unchanged to the target popped from each request. Only those three
 * operation types are forwarded. For any other type both handlers do nothing, and unlike
 * ProductLogic neither one calls the base class.
 */
package com.cyterix.ikea.logic;

import REST.RESTResponse;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.network.requests.UserRequest;
import com.cyterix.ikea.utils.Defines;

public class SettingsLogic extends BaseLogic {
    private static SettingsLogic _instance;

    /**
     * Lazily creates one shared instance on the first call and reuses it afterwards.
     */
    public static SettingsLogic getInstance() {
        if (_instance == null) {
            _instance = new SettingsLogic();
        }

        return _instance;
    }

    public void saveSettings(Callbacks cbHandler, User user) {
        sendRequest(UserRequest.saveSettingsRequest(cbHandler, user));
    }

    public void removeList(Callbacks cbHandler, String listID){
        sendRequest(UserRequest.RemoveList(cbHandler, listID));
    }

    public void isUrlAvailable(Callbacks cbHandler, String uniqueUrl, int listType) {
        sendRequest(UserRequest.isUrlAvailableRequest(cbHandler, uniqueUrl, listType));
    }

    @Override
    public void onNetError(int errType, RESTResponse res, int type){
        // Each matching branch pops the target once; the three branches differ only in the type
        // they test.
        if(type == Defines.OP_REMOVE_LIST){
            notifyError(res.getRequest().popTarget(), res, type);

        }else if(type == Defines.OP_SAVE_SETTINGS){
            notifyError(res.getRequest().popTarget(), res, type);
        }
        else if (type == Defines.OP_IS_URL_AVAILABLE) {
            notifyError(res.getRequest().popTarget(), res, type);
        }


    }
    @Override
    public void onNetDataDone(RESTResponse res, int type) {

        // The raw response object is passed on without a cast, so the caller must know its type
        // for each operation.
        if(type == Defines.OP_REMOVE_LIST){
            notifyCaller(res.getRequest().popTarget(), res.getJsonObj(),type);

        }else if(type == Defines.OP_SAVE_SETTINGS){
            notifyCaller(res.getRequest().popTarget(), res.getJsonObj(),type);
        }
        else if (type == Defines.OP_IS_URL_AVAILABLE) {

            notifyCaller(res.getRequest().popTarget(), res.getJsonObj(), type);
        }


    }
}
