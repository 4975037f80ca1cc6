/*
 * Factory methods for push-token and generic-message requests; each builds a GET BaseReq with an
 * empty body and its own operation key.
 */
package com.cyterix.ikea.network.requests;

import REST.RESTRequest;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.entities.GenericHtmlMessage;
import com.cyterix.ikea.utils.Defines;

public class GCMRequest {
    public static final String TOKEN_RES_URL = "UpdateToken?token=%s";
    public static final String EMPTY_TOKEN = "DeleteToken";
    public static final String GET_GENERIC_MESSAGE_BY_ID_URL = "GetGenericMessageByID?messageId=%s";

    /**
     * The token is inserted into the query by String.format as given, with no URL encoding here,
     * and no reply class is set.
     */
    public static BaseReq getRegisterTokenReq(Callbacks cbHandler, String token) {
        String resUrl = String.format(TOKEN_RES_URL, token);
        return new BaseReq(resUrl, cbHandler, RESTRequest.GET, "", Defines.OP_REG_TOKEN, null);
    }

    public static BaseReq getGenericMessageByIDRequest(Callbacks cbHandler, String messageId) {
        String resUrl = String.format(GET_GENERIC_MESSAGE_BY_ID_URL, messageId);
        return new BaseReq(resUrl, cbHandler, RESTRequest.GET, "", Defines.OP_GET_GENERIC_MESSAGE_BY_ID, GenericHtmlMessage.class);
    }

    /**
     * Uses a fixed path with no parameters.
     */
    public static BaseReq deleteToken(Callbacks cbHandler) {
        return new BaseReq(EMPTY_TOKEN, cbHandler, RESTRequest.GET, "", Defines.OP_GET_DELETE_TOKEN, null);
    }
}
