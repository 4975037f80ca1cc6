package com.cyterix.ikea.logic;

import REST.RESTResponse;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.network.requests.UserRequest;

/**
 * Singleton for settings, list removal and unique-URL checks. Only operation types 145, 118 and
 * 119 are answered here.
 */
public class SettingsLogic extends BaseLogic {
    private static SettingsLogic _instance;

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

    /**
     * Only errors for types 145, 118 and 119 reach a caller. Other types get no notification here,
     * and super is not called.
     */
    @Override
    public void onNetError(int errType, RESTResponse res, int type){
        if(type == 145){
            notifyError(res.getRequest().popTarget(), res, type);

        }else if(type == 118){
            notifyError(res.getRequest().popTarget(), res, type);
        }
        else if (type == 119) {
            notifyError(res.getRequest().popTarget(), res, type);
        }


    }
    /**
     * Payloads are passed on uncast for the same three types. Other types are ignored without
     * calling super.
     */
    @Override
    public void onNetDataDone(RESTResponse res, int type) {

        if(type == 145){
            notifyCaller(res.getRequest().popTarget(), res.getJsonObj(),type);

        }else if(type == 118){
            notifyCaller(res.getRequest().popTarget(), res.getJsonObj(),type);
        }
        else if (type == 119) {

            notifyCaller(res.getRequest().popTarget(), res.getJsonObj(), type);
        }


    }
}
