/*
 * Base for the app's REST requests: each constructor hands path, method, body and operation key to
 * RESTRequest, sets the base URL, adds the shared JSON and source headers, and records the class
 * the reply is parsed into. The base URL is Defines.BASE_URL except where a changed URL is passed.
 * addAppHeaders adds Authorization from the stored user's credentials, and some constructors then
 * add another Authorization header from explicit credentials or a device id.
 */
package com.cyterix.ikea.network.requests;

import REST.RESTRequest;

import android.text.TextUtils;
import android.util.Base64;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.utils.Defines;

public class BaseReq extends RESTRequest {

    public static final String AUTHORIZATION_PREFIX = "Basic ";

    public static final String AUTHORIZATION_HEADER = "Authorization";

    public static final String SOURCE = "Source";

    public BaseReq(String strUrl, Callbacks cbHandler, int httpMethod, String strBody, int oper, Class<?> targetClass) {
        super(strUrl, cbHandler, httpMethod, strBody, oper);
        setBaseUrl(Defines.BASE_URL);
        addAppHeaders();

        setTargetClass(targetClass);
    }

    public BaseReq(String strUrl, Callbacks cbHandler, byte[] body, int oper, Class<?> targetClass) {
        // The raw byte body always goes by POST; there is no parameter to choose the method.
        super(strUrl, cbHandler, POST, body, oper);
        setBaseUrl(Defines.BASE_URL);
        addAppHeaders();

        setTargetClass(targetClass);
    }

    /**
     * The explicit credentials header is added after addAppHeaders, which may already have added
     * one for the stored user.
     */
    public BaseReq(String strUrl, Callbacks cbHandler, int httpMethod, String strBody, int oper, Class<?> targetClass, String user, String password) {
        super(strUrl, cbHandler, httpMethod, strBody, oper);
        setBaseUrl(Defines.BASE_URL);
        addAppHeaders();
        AddHeader(AUTHORIZATION_HEADER, getBasicAuthenticationValue(user, password));

        setTargetClass(targetClass);
    }

    /**
     * Builds Basic authentication from a device id: normally the encoded text is "DeviceId:" plus
     * the id, while with isFaceBook set it is the id alone.
     */
    public BaseReq(String strUrl, Callbacks cbHandler, int httpMethod, String strBody, int oper, Class<?> targetClass, String deviceId, boolean isFaceBook) {
        super(strUrl, cbHandler, httpMethod, strBody, oper);
        setBaseUrl(Defines.BASE_URL);
        addAppHeaders();
        String basicAuthentication = AUTHORIZATION_PREFIX;
        if (!isFaceBook) {
            // NO_WRAP keeps the header on one line, in the standard alphabet that Basic
            // authentication uses.
            basicAuthentication += Base64.encodeToString(("DeviceId:" + deviceId).getBytes(), Base64.NO_WRAP);
        } else {
            basicAuthentication += Base64.encodeToString(deviceId.getBytes(), Base64.NO_WRAP);
        }
        AddHeader(AUTHORIZATION_HEADER, basicAuthentication);

        setTargetClass(targetClass);
    }

    /**
     * Same as the main constructor, but changedUrl is the base instead of Defines.BASE_URL.
     */
    public BaseReq(String strUrl, Callbacks cbHandler, int httpMethod, String strBody, int oper, Class<?> targetClass, String changedUrl) {
        super(strUrl, cbHandler, httpMethod, strBody, oper);
        setBaseUrl(changedUrl);

        addAppHeaders();

        setTargetClass(targetClass);
    }

    /**
     * Source is sent as the fixed value 3. The stored user's Authorization header is added only
     * when both user name and password are non-empty, so a user with just a name gets none from
     * here.
     */
    public void addAppHeaders() {
        AddHeader("Content-Type", "application/json; charset=utf-8");
        AddHeader("Accept", "application/json");
        AddHeader("Cache-Control", "no-cache");

        AddHeader(SOURCE, "3");

        if (!TextUtils.isEmpty(UserLogic.getInstance().getUser().UserName) && !TextUtils.isEmpty(UserLogic.getInstance().getUser().Password)) {
            AddHeader(AUTHORIZATION_HEADER, getBasicAuthenticationValue(UserLogic.getInstance().getUser().UserName, UserLogic.getInstance().getUser().Password));
        }
    }

    /**
     * Joins login and password as "login:pass", Base64-encodes its default-charset bytes and
     * prefixes "Basic ", so "a" and "b" give "Basic YTpi". A null login counts as empty, and with
     * an empty password and no token the login alone is encoded without a colon, so "a" gives
     * "Basic YQ==".
     */
    private static String getBasicAuthenticationValue(final String login, final String pass) {
        String valueToEncode;

        valueToEncode = login != null ? login : "";
        if (!TextUtils.isEmpty(pass)) {
            valueToEncode += ":" + pass;
        } else {
            // Without a password the Facebook token, if any, replaces the credentials
            final String fbToken = UserLogic.getInstance().getFBToken();
            if (fbToken != null) {
                valueToEncode = fbToken;
            }
        }
        return AUTHORIZATION_PREFIX + Base64.encodeToString(valueToEncode.getBytes(), Base64.NO_WRAP);
    }
}
