/*
 * Sends co-registrar create and activate requests and dispatches their replies. Each request goes
 * out through BaseLogic.sendRequest. onNetDataDone later pops a target from the request, casts it
 * to UiHandler and notifies it. The activate reply is also saved as the current user before that
 * notification.
 */
package com.cyterix.ikea.logic;

import REST.RESTResponse;

import android.graphics.Bitmap;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.entities.CoRegisterCreate;
import com.cyterix.ikea.entities.ListOwner;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.network.requests.UserRequest;
import com.cyterix.ikea.utils.Defines;

/**
 * logic for interact with register in server
 *
 */
public class CoRegisterLogic extends BaseLogic{

    /**
     * These are mutable fields on the singleton, so values set here stay visible to every caller
     * until overwritten.
     */
    public String CO_REG_NAME;
    public String CO_REG_FB_ID;
    public Bitmap CO_REG_IMG;

    private static CoRegisterLogic _instance;

    // CTOR
    private CoRegisterLogic()
    {

    }

    // get instance of the class
    public static CoRegisterLogic getInstance(){
        // The private constructor makes this the only way to get an instance, which is created on
        // the first call.
        if (_instance == null) {
            _instance = new CoRegisterLogic();

        }
        return _instance;
    }

    // Create coRegister request
    public void createCoRegister(Callbacks cbHandler , CoRegisterCreate newCoRegister)
    {
        sendRequest(UserRequest.getCoRegisterCreate(cbHandler, newCoRegister));
    }

    // Activate coRegister request
    public void activeCoRegister(Callbacks cbHandler , boolean value)
    {
        sendRequest(UserRequest.getCoRegisterActive(cbHandler, value));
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

            case Defines.OP_CREATE_CO_REGISTER:
                // The create reply is parsed as a ListOwner and passed on unchanged.
                ListOwner listOwner = (ListOwner) restRes.getJsonObj();
                notifyCaller((UiHandler) restRes.getRequest().popTarget(),
                        listOwner,
                        operationKey);
                break;
            case Defines.OP_ACTIVE_CO_REGISTER:
                // The user is saved through UserLogic before the UI is notified, so a handler that
                // reads the stored user sees the new value.
                User user= (User) restRes.getJsonObj();
                // Save user & update UI
                UserLogic.getInstance().saveUser(user);
                notifyCaller((UiHandler) restRes.getRequest().popTarget(),
                        user,
                        operationKey);
                break;

            default:
                break;
        }

        // BaseLogic's version is empty, so unknown keys are dropped without notifying anyone.
        super.onNetDataDone(restRes, operationKey);
    }

}
