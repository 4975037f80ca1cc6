package com.cyterix.ikea.logic;

import REST.RESTResponse;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.entities.GenericHtmlMessage;
import com.cyterix.ikea.network.requests.GCMRequest;
import com.cyterix.ikea.utils.Defines;

/**
 * GCM notifications
 */
public class GCMLogic extends BaseLogic {

    /**
     * Lazy singleton; the constructor is private.
     */
    private static GCMLogic _instance;

    //CTOR
    private GCMLogic () {

    }

    /**
     *
     * get GCM instance
     * @return GCMLogic  instance
     */
    public static GCMLogic  getInstance () {
        if (_instance == null) {
            _instance = new GCMLogic ();
        }
        return _instance;
    }

    /**
     * get genral msg from GCM
     *
     * @param cbHandler -  the callback of the msg
     * @param messageID - the id of the msg
     */
    public void GetGenericMessageByID( Callbacks cbHandler , String messageID) {
        sendRequest(GCMRequest.getGenericMessageByIDRequest ( cbHandler,  messageID));
    }

    @Override
    public void onNetDataDone(RESTResponse restRes, int operationKey) {
        if (operationKey == Defines.OP_GET_GENERIC_MESSAGE_BY_ID) {
            notifyCaller(restRes.getRequest().popTarget(), (GenericHtmlMessage) restRes.getJsonObj(), operationKey);
        }
        super.onNetDataDone(restRes, operationKey);
    }

}
