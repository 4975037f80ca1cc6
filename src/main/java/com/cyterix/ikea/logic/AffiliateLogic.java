/*
 * Sends the affiliate activation request and keeps an affiliate key in the app's shared
 * preferences. Requests go out through BaseLogic.sendRequest, which adds this object as a target
 * on the request. When the reply arrives, onNetDataDone pops a target from that request and hands
 * it the parsed AffiliateResponse through notifyCaller.
 */
package com.cyterix.ikea.logic;

import REST.RESTResponse;

import com.cyterix.ikea.entities.AffiliateResponse;
import com.cyterix.ikea.network.UiCallback;
import com.cyterix.ikea.network.requests.UserRequest;
import com.cyterix.ikea.utils.Defines;

/**
 * logic for interact with register in server
 *
 */
public class AffiliateLogic extends BaseLogic {

    private static final String REGISTRY_AFFILIATE = "com.cyterix.ikea.registry_affiliate";

    /**
     * Created lazily by getInstance on the first call and shared afterwards.
     */
    private static AffiliateLogic _instance;

    // get instance of the class
    public static AffiliateLogic getInstance() {
        if (_instance == null) {
            _instance = new AffiliateLogic();
        }
        return _instance;
    }

    // Activate affiliate request
    public void getActivateAffiliate(UiCallback handler, String guid) {
        sendRequest(UserRequest.getActivateAffiliate(handler, guid));
    }

    // keep the registry affiliate key in the shared prefs
    public void saveRegistryAffiliate(String affiliateKey) {

        // commit writes synchronously. This needs the application context, since
        // getJifitSharedPrefs returns null without one.
        getJifitSharedPrefs().edit().putString(REGISTRY_AFFILIATE, affiliateKey).commit();
    }

    public String getRegistryAffiliate() {
        // Returns an empty string when no key was saved, and also after clearData.
        return getJifitSharedPrefs().getString(REGISTRY_AFFILIATE, "");
    }

    @Override
    public void clearData() {
        super.clearData();
        // Overwrites the key with an empty string instead of removing it, which
        // getRegistryAffiliate reads the same as a key never saved.
        getJifitSharedPrefs().edit().putString(REGISTRY_AFFILIATE, "").commit();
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

            case Defines.OP_GET_ACTIVATE_AFFILIATE:
                AffiliateResponse affiliateResponse = (AffiliateResponse) restRes.getJsonObj();
                // notifyCaller ignores a null target and sends an exact UiHandler through the
                // LogicManager registration check before delivering.
                notifyCaller((UiCallback) restRes.getRequest().popTarget(),
                        affiliateResponse,
                        operationKey);
                break;

            default:
                break;
        }

        // BaseLogic's version is empty, so other operation keys get no handling at all.
        super.onNetDataDone(restRes, operationKey);
    }

}
