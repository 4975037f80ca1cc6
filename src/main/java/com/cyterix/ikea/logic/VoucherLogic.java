/*
 * Sends voucher requests built by UserRequest and routes each reply back to the caller that the
 * request carries. A reply for OP_GET_USER_VOUCHERS reaches the caller as UserVouchers, one for
 * OP_GET_VOUCHER as LinkObj, and any other key as a String. After the caller is notified, the
 * response also goes to BaseLogic's onNetDataDone.
 */
package com.cyterix.ikea.logic;

import REST.RESTResponse;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.entities.LinkObj;
import com.cyterix.ikea.entities.UserVouchers;
import com.cyterix.ikea.network.requests.BaseReq;
import com.cyterix.ikea.network.requests.UserRequest;
import com.cyterix.ikea.utils.Defines;

public class VoucherLogic extends BaseLogic {

    /**
     * Shared instance, created lazily by the first getInstance call.
     */
    private static VoucherLogic _instance = null;


    public static VoucherLogic getInstance() {
        if (_instance == null) {
            _instance = new VoucherLogic();
        }
        return _instance;
    }

    public void getVoucher(Callbacks cbHandler, int voucherId) {
        BaseReq req = UserRequest.getVoucherRequest(cbHandler, voucherId);
        sendRequest(req);
    }

    public void getUserVouchersList(Callbacks cbHandler, String listId) {
        BaseReq req = UserRequest.getUserVouchersListRequest(cbHandler, listId);
        sendRequest(req);
    }

    public void getRequestVoucher(Callbacks cbHandler, String listId) {
        BaseReq req = UserRequest.getRequestVoucherRequest(cbHandler, listId);
        sendRequest(req);
    }



    @Override
    public void onNetDataDone(RESTResponse restRes, int operationKey) {
        switch (operationKey) {
            case Defines.OP_GET_USER_VOUCHERS:
                notifyCaller(restRes.getRequest().popTarget(), (UserVouchers) restRes.getJsonObj(), operationKey);
                break;

            case Defines.OP_GET_VOUCHER:
                notifyCaller(restRes.getRequest().popTarget(), (LinkObj) restRes.getJsonObj(), operationKey);
                break;
            default:
                // Any other key casts the body to String, so that body must be a String or null.
                notifyCaller(restRes.getRequest().popTarget(), (String) restRes.getJsonObj(), operationKey);
                break;

        }
        super.onNetDataDone(restRes, operationKey);
    }
}
