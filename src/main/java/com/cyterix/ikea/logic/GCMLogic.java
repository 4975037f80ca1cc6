package com.cyterix.ikea.logic;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.network.requests.GCMRequest;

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
        // There is no onNetDataDone override in this class, so the response reaches the empty base
        // handler.
        sendRequest(GCMRequest.getGenericMessageByIDRequest ( cbHandler,  messageID));
    }

}
