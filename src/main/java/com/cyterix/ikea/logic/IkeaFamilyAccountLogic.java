/*
 * Sends the family account fetch and the save-settings update, and forwards each parsed reply to
 * the target popped from its request. Targets are passed to notifyCaller without a cast, so any
 * Callbacks type is accepted.
 */
package com.cyterix.ikea.logic;

import REST.RESTResponse;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.entities.FamilyAccountObj;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.network.requests.UserRequest;
import com.cyterix.ikea.utils.Defines;

public class IkeaFamilyAccountLogic extends BaseLogic {

    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static IkeaFamilyAccountLogic _instance;

    //get instance of class
    public static IkeaFamilyAccountLogic getInstance() {
        if (_instance == null) {
            _instance = new IkeaFamilyAccountLogic();

        }
        return _instance;
    }

    //a method to get the family account request
    public void getFamilyAccount(Callbacks cbHandler, String ikeaUserId) {

        sendRequest(UserRequest.getFamilyAccountRequest(cbHandler, ikeaUserId));
    }

    //a method to set the save settings request
    public void setUpdateSaveSettings(Callbacks cbHandler, User user) {
        // The reply User is only forwarded to the caller; nothing is saved through UserLogic here.
        sendRequest(UserRequest.updateSaveSettings(cbHandler, user));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cyterix.ikea.logic.BaseLogic#onNetDataDone(REST.RESTResponse,
     * int)
     */
    @Override
    public void onNetDataDone(RESTResponse restRes, int operationKey) {
        // Handle specific requests
        switch (operationKey) {

            //family account response - pass it to the caller
            case Defines.OP_GET_FAMILY_ACCOUNT:
                // The parsed reply is passed on as is, so the caller receives a FamilyAccountObj.
                FamilyAccountObj familyAccountObj = (FamilyAccountObj) restRes
                        .getJsonObj();
                notifyCaller(restRes.getRequest().popTarget(),
                        familyAccountObj,
                        operationKey);
                break;

            case Defines.OP_UPDATE_SAVE_SETTINGS:
                User userObj = (User) restRes
                        .getJsonObj();

                notifyCaller(restRes.getRequest().popTarget(),
                        userObj,
                        operationKey);
                break;

            default:
                // Unlike the other logic classes, any other operation key is still forwarded, with
                // the parsed object cast to String.
                notifyCaller(restRes.getRequest().popTarget(),
                        (String) restRes
                                .getJsonObj(),
                        operationKey);
                break;
        }

        // BaseLogic's version does nothing, so each reply is delivered only by the notifyCaller
        // calls above.
        super.onNetDataDone(restRes, operationKey);
    }

}
