/*
 * Holds the app's signed-in user, its friends list and several persisted flags, and sends the
 * user-related server requests. Each request method builds a BaseReq through UserRequest or
 * GCMRequest and hands it to sendRequest. When the reply arrives, onNetDataDone picks a case by
 * operation key, updates state, pops the request's target and notifies it. The user lives both in
 * memory (_user) and as Jackson JSON in shared preferences: saveUser writes both, loadUser reads
 * storage back, and getUser loads lazily. Login keeps the typed password in the request's extra,
 * so the saved reply still carries it.
 */
package com.cyterix.ikea.logic;

import REST.RESTResponse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torrino.network.Callbacks;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyterix.ikea.entities.AppLog;
import com.cyterix.ikea.entities.CountryState;
import com.cyterix.ikea.entities.Friend;
import com.cyterix.ikea.entities.GlobalParams;
import com.cyterix.ikea.entities.List;
import com.cyterix.ikea.entities.UploadImage;
import com.cyterix.ikea.entities.UploadImageB;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.entities.UserAccounts;
import com.cyterix.ikea.entities.UserCreate;
import com.cyterix.ikea.entities.UserImage;
import com.cyterix.ikea.network.UiCallback;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.network.requests.BaseReq;
import com.cyterix.ikea.network.requests.GCMRequest;
import com.cyterix.ikea.network.requests.UserRequest;
import com.cyterix.ikea.utils.Defines;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class UserLogic extends BaseLogic {

    /**
     * Single shared instance, created by the first getInstance call and reused after that.
     */
    private static UserLogic _instance = null;
    private User _user;
    /**
     * Keys in the preferences from getJifitSharedPrefs. USER holds the profile as JSON, and
     * clearUser resets every key here except FB_TOKEN_EXPIRES.
     */
    private static final String USER = "com.cyterix.ikea.user_info";
    private static final String USER_FIRST_TIME = "com.cyterix.ikea.user_first_time";
    private static final String USER_FILL_PROFILE = "com.cyterix.ikea.user_fill_profile";
    private static final String USER_DEVICE_ID = "com.cyterix.ikea.user_device_id";
    private static final String LOGIN_TYPE = "com.cyterix.ikea.login_type";
    private static final String FB_TOKEN = "com.cyterix.ikea.fb_token";
    private static final String FB_TOKEN_EXPIRES = "com.cyterix.ikea.fb_token_expiry";
    private static final String LIST_W_MESSAGE = "com.cyterix.ikea.list_welcome_msg";
    private String _deviceId;
    private String _email;
    private String _userName;
    /**
     * Read by getPassword and set by setPassword. saveUser never touches it, so it is separate
     * from _password.
     */
    private String _passwordLogin;
    /**
     * Last non-empty password passed to saveUser. It is put back into later non-Facebook users
     * that arrive with an empty one.
     */
    private String _password;
    /**
     * Filled by the two friends replies. Null means not loaded, which findFriendInFriendsList and
     * ifThereFriendList both treat as having no friends.
     */
    private ArrayList<Friend> _friendsList;
    /**
     * UserId picked out of the friends reply for OP_GET_USER_FRIENDS_AND_FETCH_SPECIFIC_FRIEND.
     */
    private int _specificFriendId;

    private UserLogic() {
    }

    public static UserLogic getInstance() {
        if (_instance == null) {
            _instance = new UserLogic();

        }
        return _instance;
    }

    @Override
    public void clearData() {
        _friendsList = null;
        _user = null;
        super.clearData();
    }

    /**
     * Needs _user loaded with at least one list. With one list, both Lists and List are emptied.
     * Otherwise List becomes the first entry and the last entry is removed; for example, [A, B, C]
     * leaves List = A and Lists = [A, B].
     */
    public void removeRegistry() {

        if (_user.Lists.size() == 1) {
            _user.Lists.clear();
            _user.List = null;

        } else {
            _user.List = _user.Lists.get(0);
            _user.Lists.remove(_user.Lists.size() - 1);
        }
    }

    public void clearFriendsList() {
        _friendsList = null;
    }

    public boolean ifThereFriendList() {
        return ((_friendsList != null) && (_friendsList.size() > 0));
    }

    public void createAppLog(UiCallback handler, AppLog appLog) {
        BaseReq req = UserRequest.createAppLogRequest(handler, appLog);
        sendRequest(req);
    }

    public void registerUser(UiCallback handler, UserCreate user) {
        BaseReq req = UserRequest.getUserCreateRequest(handler, user);
        sendRequest(req);
    }

    /**
     * The typed name, the password and the stored device id ride on the request as its extra. The
     * OP_LOGIN_USER handler copies that password onto the server's user before saving it.
     */
    public void loginUser(Context context, UiCallback handler, String userName, String pass, int type) {
        BaseReq req = UserRequest.getUserLoginRequest(context, handler, userName, pass, type);
        User tempUser = new User();
        tempUser.Password = pass;
        tempUser.UserName = userName;
        tempUser.DeviceId = UserLogic.getInstance().getDeviceId();
        req.setExtra(tempUser);
        sendRequest(req);
    }

    public void addAccounts(UiHandler handler, UserAccounts uAccounts) {
        BaseReq req = UserRequest.getAddAccounts(handler, uAccounts);
        sendRequest(req);
    }


    public void sendGCMToken(Callbacks cbHandler, String token) {
        BaseReq req = GCMRequest.getRegisterTokenReq(cbHandler, token);
        sendRequest(req);
    }

    public void deleteGCMToken(Callbacks cbHandler) {
        BaseReq req = GCMRequest.deleteToken(cbHandler);
        sendRequest(req);
    }

    public void resetPassword(UiHandler handler, String email) {
        BaseReq req = UserRequest.getResetPasswordRequest(handler, email);
        sendRequest(req);
    }

    public void loginFacebook(Context context, UiHandler handler, String fbToken) {
        BaseReq req = UserRequest.getLoginUsingFBRequestNew(context, handler, fbToken);
        sendRequest(req);
    }

    /**
     * The user sent here becomes the extra, and OP_UPDATE_USER saves that object locally rather
     * than the server's reply.
     */
    public void updateUser(Callbacks cbHandler, User user) {
        BaseReq req = UserRequest.getUserUpdateRequest(cbHandler, user);

        req.setExtra(user);
        sendRequest(req);
    }

    public void saveLoginType(int type) {
        getJifitSharedPrefs().edit().putInt(LOGIN_TYPE, type).commit();
    }

    public int getLoginType() {
        // Defaults to 1, the same value clearUser writes back.
        return getJifitSharedPrefs().getInt(LOGIN_TYPE, 1);
    }

    public void getGloablParams(UiHandler handler, String version) {
        BaseReq req = UserRequest.getGlobalParams(handler, version);
        sendRequest(req);

    }

    public void uploadImage(Callbacks cbHandler, UploadImage uImage) {
        BaseReq req = UserRequest.uploadImageFile(cbHandler, uImage);
        sendRequest(req);
    }

    public void uploadBImage(Callbacks cbHandler, UploadImageB uImageB) {
        BaseReq req = UserRequest.uploadBImageFile(cbHandler, uImageB);
        sendRequest(req);
    }

    public void getUserCountryState(UiCallback handler, String zipCode, String country) {
        BaseReq req = UserRequest.getUserCountryStateByZipCode(handler, zipCode, country);
        sendRequest(req);
    }

    /**
     * Parses friendId as an int on each pass, so a non-numeric id throws NumberFormatException
     * once the list has entries. Returns the first match, or null when none matches or no list is
     * loaded.
     */
    public Friend findFriendInFriendsList(String friendId) {

        if (_friendsList != null) {
            for (int i = 0; i < _friendsList.size(); i++) {
                if (_friendsList.get(i).UserId == Integer.parseInt(friendId)) {
                    return _friendsList.get(i);
                }
            }
        }
        return null;
    }


    /**
     * Replaces every entry whose ListId matches l. Before the current List is swapped for l, it
     * receives l's cover image, so code still holding the old List object sees the new cover.
     * _user and _user.List must be non-null.
     */
    public void setUserWithUpdateList(List l) {


        for (int i = 0; i < _user.Lists.size(); i++) {
            if ((_user.Lists.get(i).ListId).equals(l.ListId)) {
                _user.Lists.set(i, l);
            }
        }
        _user.List.CoverImage = l.CoverImage;
        _user.List = l;
    }

    /**
     * Never returns null: falls back to the stored profile, then to an empty User. Its List is
     * never null either.
     */
    public User getUser() {
        // Cached after the first load. Later changes to storage are seen only through
        // getUser(true), or after clearData or clearUser drop the cache.
        if (_user == null) {
            _user = loadUser();
            if (_user == null)
                _user = new User();
            else if (_user.List == null)
                // Kept before the user had a list: the server sends "List":null.
                _user.List = new List();
        }
        return _user;
    }

    /**
     * Always rereads storage and replaces the cache, so unlike getUser() it returns null when no
     * profile is stored.
     */
    public User getUser(boolean refresh) {
        _user = loadUser();
        return _user;
    }

    /**
     * Each key is written with its own synchronous commit, and the login type goes back to its
     * default of 1. The cached user is dropped, so getUser then yields an empty User.
     */
    public void clearUser() {
        getJifitSharedPrefs().edit().putString(FB_TOKEN, "").commit();
        getJifitSharedPrefs().edit().putBoolean(USER_FIRST_TIME, true).commit();

        getJifitSharedPrefs().edit().putString(USER, "").commit();
        getJifitSharedPrefs().edit().putString(USER_DEVICE_ID, null).commit();
        getJifitSharedPrefs().edit().putBoolean(USER_FILL_PROFILE, false).commit();
        getJifitSharedPrefs().edit().putInt(LOGIN_TYPE, 1).commit();
        getJifitSharedPrefs().edit().putString(LIST_W_MESSAGE, "").commit();
        _user = null;
    }

    /**
     * Returns null when nothing is stored, when the stored value is "", which is what clearUser
     * writes, or when the stored value cannot be read.
     */
    public User loadUser() {
        String userString = getJifitSharedPrefs().getString(USER, null);
        if ((userString != null) && (userString.length() > 0)) {
            User user = null;
            try {
                // Any parse failure is printed and yields null, so a corrupt stored profile
                // behaves like no profile.
                ObjectMapper mapper = new ObjectMapper();
                user = mapper.readValue(userString, User.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // The user type is derived from the stored ids
            if ((user.DeviceId != null) && (user.DeviceId.equals(user.UserName))) {
                // Reached when DeviceId equals UserName, which is checked before FacebookId. In
                // the next branch, a FacebookId other than null, "", "0" and "2" means Facebook,
                // so the "0" that OP_LOGIN_USER fills in ends as regular.
                user.setUserType(User.UserType.local);
            } else if ((user.FacebookId != null) && (!user.FacebookId.equals("")) && (!user.FacebookId.equals("0")) && (!user.FacebookId.equals("2"))) {
                user.setUserType(User.UserType.facebook);
            } else {
                user.setUserType(User.UserType.regular);
            }
            return user;
        }
        return null;
    }

    /**
     * Null clears only the cached user and leaves stored preferences as they are. Otherwise the
     * given object is cached and may be changed in place.
     */
    public void saveUser(User user) {

        if (user == null) {
            _user = null;

        } else {
            _userName = user.UserName;
            _user = user;

            // Example: a login reply saved with password "p" sets _password. A later user saved
            // with an empty password gets "p" back, unless its type is Facebook.
            if (!TextUtils.isEmpty(user.Password))
                _password = user.Password;
            else if (user.getUserType().getId() != User.UserType.facebook.getId())
                user.Password = _password;

            ObjectMapper mapper = new ObjectMapper();
            try {
                StringWriter sw = new StringWriter();
                // The JSON is built in full before anything is stored. A serialisation failure
                // therefore keeps the previous stored profile, while _user already holds the new
                // one.
                JsonGenerator wr = new JsonFactory().createJsonGenerator(sw);
                mapper.writeValue(wr, user);
                String userString = sw.toString();
                sw.close();
                Log.i("TOM", "success");

                getJifitSharedPrefs().edit().putString(USER, userString).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void saveListWelcomeMsg(String list) {

        getJifitSharedPrefs().edit().putString(LIST_W_MESSAGE, list).commit();
    }

    public String getListWelcomeMsg() {
        return getJifitSharedPrefs().getString(LIST_W_MESSAGE, "");
    }

    public void saveFBToken(String token) {
        getJifitSharedPrefs().edit().putString(FB_TOKEN, token).commit();
    }

    public String getFBToken() {
        return getJifitSharedPrefs().getString(FB_TOKEN, null);
    }

    public void saveUserFirstTime() {
        getJifitSharedPrefs().edit().putBoolean(USER_FIRST_TIME, false).commit();
    }

    public boolean getUserFirstTime() {
        return getJifitSharedPrefs().getBoolean(USER_FIRST_TIME, true);
    }

    @Override
    @SuppressWarnings("unchecked")

    public void onNetDataDone(RESTResponse restRes, int operationKey) {
        // Cases pop the request's target and pass it the result. Unlisted keys are ignored, and
        // nobody is notified for them.
        switch (operationKey) {
            case Defines.OP_REGISTER_USER:
                // A null body skips both saving and notification, so the caller gets no reply for
                // this registration.
                if (restRes.getJsonObj() != null) {
                    User user = (User) restRes.getJsonObj();
                    user.setUserType(User.UserType.regular);
                    saveUser(user);
                    notifyCaller((UiCallback) restRes.getRequest().popTarget(), user, operationKey);
                }
                break;
            case Defines.OP_LOGIN_USER:

                User userResponse = (User) restRes.getJsonObj();
                if (userResponse != null) {
                    // A missing FacebookId becomes "0", so loadUser will not classify the stored
                    // profile as Facebook.
                    if (userResponse.FacebookId == null)
                        userResponse.FacebookId = "0";
                    User savedUser = (User) restRes.getRequest().getExtra();
                    // Overwrites whatever password the reply has with the one loginUser kept in
                    // the extra, so saveUser stores what was typed.
                    userResponse.Password = savedUser.Password;

                    userResponse.setUserType(User.UserType.regular);
                    saveUser(userResponse);
                    notifyCaller((UiCallback) restRes.getRequest().popTarget(), userResponse, operationKey);
                } else {
                    notifyCaller((UiCallback) restRes.getRequest().popTarget(), null, operationKey);
                }
                break;
            case Defines.OP_UPDATE_USER:
                // Saves the user that was sent, held in the extra by updateUser, while the caller
                // receives the server's reply.
                if (restRes.getRequest().getExtra() != null) {
                    saveUser((User) restRes.getRequest().getExtra());
                }
                notifyCaller((UiHandler) restRes.getRequest().popTarget(), (User) restRes.getJsonObj(), operationKey);
                break;
            case Defines.OP_LOGIN_FB_USER:
                // As for 101, a null body reaches the caller as null.
                User user = (User) restRes.getJsonObj();
                if (user != null) {
                    user.setUserType(User.UserType.facebook);
                    saveUser(user);
                }
                notifyCaller((UiHandler) restRes.getRequest().popTarget(), user, operationKey);
                break;
            case Defines.OP_GET_GLOBAL_PARAMS:
                GlobalParams baseInfo = (GlobalParams) restRes.getJsonObj();
                // Messages go to MessagesLogic before the caller hears of the result.
                MessagesLogic.getInstance().setMessages(baseInfo.Messages);
                notifyCaller(restRes.getRequest().popTarget(), baseInfo, operationKey);
                break;
            case Defines.OP_RESET_PASS:
                // Reaching this case reports success as true; the body is not read.
                notifyCaller(restRes.getRequest().popTarget(), true, operationKey);
                break;
            case Defines.OP_UPLOAD_IMAGE:
                UserImage uImage = (UserImage) restRes.getJsonObj();
                notifyCaller((UiHandler) restRes.getRequest().popTarget(), uImage, operationKey);
                break;
            case Defines.OP_REG_TOKEN:
                notifyCaller(restRes.getRequest().popTarget(), null, operationKey);
                break;
            case Defines.OP_GET_DELETE_TOKEN:
                notifyCaller(restRes.getRequest().popTarget(), null, operationKey);
                break;
            case Defines.OP_LOGIN_LOCAL_USER:
                User localUser = (User) restRes.getJsonObj();
                // Unlike OP_REGISTER_LOCAL_USER, this reply is passed on but not saved.
                localUser.setUserType(User.UserType.local);
                notifyCaller((UiHandler) restRes.getRequest().popTarget(), localUser, operationKey);
                break;
            case Defines.OP_REGISTER_LOCAL_USER:
                if (restRes.getJsonObj() != null) {
                    User newUser = (User) restRes.getJsonObj();
                    newUser.setUserType(User.UserType.local);
                    saveUser(newUser);
                    notifyCaller((UiHandler) restRes.getRequest().popTarget(), newUser, operationKey);
                }
                break;
            case Defines.OP_GET_USER_FRIENDS_AND_FETCH_SPECIFIC_FRIEND:
                // The reply replaces the cached friends list before it is searched.
                _friendsList = (ArrayList<Friend>) restRes.getJsonObj();

                int ind = -1;
                // If several friends share the id, the last one wins. _specificFriendId must be
                // set before the request.
                for (Iterator<Friend> iterator = _friendsList.iterator(); iterator.hasNext(); ) {
                    Friend friendItem = iterator.next();
                    if (friendItem.UserId == _specificFriendId) {
                        ind = _friendsList.indexOf(friendItem);
                    }
                }

                // When no friend has the wanted id, the caller gets null, but the new list stays
                // cached.
                if (ind == -1) {
                    notifyCaller(restRes.getRequest().popTarget(), null, operationKey);
                } else {
                    notifyCaller(restRes.getRequest().popTarget(), _friendsList.get(ind), operationKey);
                }
                break;
            case Defines.OP_GET_USER_FRIENDS:
                // The cached list and the caller share the same ArrayList object.
                _friendsList = (ArrayList<Friend>) restRes.getJsonObj();
                notifyCaller(restRes.getRequest().popTarget(), _friendsList, operationKey);
                break;
            case Defines.OP_GET_COUNTRY_STATE:
                notifyCaller((UiCallback) restRes.getRequest().popTarget(), (CountryState) restRes.getJsonObj(), operationKey);

                break;
            default:
                break;
        }
    }

    public boolean getFillProfile() {
        return getJifitSharedPrefs().getBoolean(USER_FILL_PROFILE, false);
    }

    public void setFillProfile(boolean profile) {
        getJifitSharedPrefs().edit().putBoolean(USER_FILL_PROFILE, profile).commit();
    }

    public String getDeviceId() {
        return getJifitSharedPrefs().getString(USER_DEVICE_ID, null);
    }

    public void setDeviceId(String token) {
        getJifitSharedPrefs().edit().putString(USER_DEVICE_ID, token).commit();
    }


    public String getUserName() {
        return _userName;
    }

    public void setUserName(String _userName) {
        this._userName = _userName;
    }


    public String getPassword() {
        return _passwordLogin;
    }

    public void setPassword(String password) {
        this._passwordLogin = password;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String _email) {
        this._email = _email;
    }


}
