/*
 * Builds GET requests for the user's popup states; both parse the reply as a PopupList and pass a
 * null body instead of the empty string the other request factories use.
 */
package com.cyterix.ikea.network.requests;

import REST.RESTRequest;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.entities.PopupList;
import com.cyterix.ikea.logic.PopupsLogic;
import com.cyterix.ikea.utils.Defines;

public class PopupsRequest {

    private static final String UPDATE_USER_STATES = "UpdateUserStates?type=%s";
    private static final String GET_USER_STATES = "GetUserStates";

    /**
     * The popup type's id fills the type query parameter through %s.
     */
    public static BaseReq getUserUpdateRequest(Callbacks cbHandler, PopupsLogic.PopupsType popupsType) {
        String resUrl = String.format(UPDATE_USER_STATES, popupsType.getId());
        return new BaseReq(resUrl, cbHandler, RESTRequest.GET, null, Defines.OP_UPDATE_USER_STATES, PopupList.class);
    }

    public static BaseReq getUserStates(Callbacks cbHandler) {
        return new BaseReq(GET_USER_STATES, cbHandler, RESTRequest.GET, null, Defines.OP_GET_USER_STATES, PopupList.class);
    }
}
