/*
 * User account record exchanged as JSON, holding profile fields, opt-in flags, an address and the
 * user's lists. The bitmaps and the UserType are marked @JsonIgnore, so they exist only in memory
 * and are lost on a JSON round trip. Each constructor sets up a different starting state.
 * getFullName builds a display name from the name fields, or from the user name when both are
 * empty.
 */
package com.cyterix.ikea.entities;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.cyterix.ikea.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends Pojo implements Serializable {

    private static final long serialVersionUID = -4853894754692557599L;

    /**
     * Each type has a fixed numeric id, read through getId: regular 1, facebook 2, local 3.
     */
    public static enum UserType {
        regular(1), facebook(2), local(3);

        private int _id;

        UserType(int id) {
            _id = id;
        }

        public int getId() {
            return _id;
        }
    }

    public int UserId;
    public String UserName;
    public String Password;
    public String ThumbnailURL;
    public String FacebookId;
    public String InsertDate;
    public String UpdateDate;
    public String FirstName;
    public String LastName;
    public String DeviceId;
    /**
     * List is this package's List entity, not java.util.List, because only ArrayList is imported.
     */
    public List List;
    public ArrayList<List> Lists;
    public boolean IsActive;
    public boolean IsDeleted;
    public String GUID;
    public boolean IsCoRegister;
    public String MobileNumber;
    public boolean OptinMobile;
    public boolean OptinEmail;
    public String BirthDate;
    public UserAddress UserAddress;
    public boolean OptinCatalog;
    @JsonIgnore
    public Bitmap image;
    @JsonIgnore
    public Bitmap thumbnailImage;

    @JsonIgnore
    private UserType _userType = UserType.local;

    public User() {
        DeviceId = "3";

        List = new List();
        Lists = new ArrayList<List>();
    }

    /**
     * Copies only the listed fields; MobileNumber, BirthDate, UserAddress, the opt-ins, bitmaps
     * and user type keep their defaults. List and Lists are copied by reference, so both users
     * share the same list objects.
     */
    public User(User userToUpdate) {
        UserId = userToUpdate.UserId;
        DeviceId = userToUpdate.DeviceId;
        UserName = userToUpdate.UserName;
        Password = userToUpdate.Password;
        ThumbnailURL = userToUpdate.ThumbnailURL;
        FacebookId = userToUpdate.FacebookId;

        // re-format the server insert date
        long miliseconds = Utils.getMiliSecondsFromServer(userToUpdate.InsertDate);
        InsertDate = Utils.getDate(miliseconds);

        UpdateDate = Utils.getCurrentDate();
        FirstName = userToUpdate.FirstName;
        LastName = userToUpdate.LastName;
        GUID = userToUpdate.GUID;
        IsActive = userToUpdate.IsActive;
        IsDeleted = userToUpdate.IsDeleted;
        IsCoRegister = userToUpdate.IsCoRegister;

        List = userToUpdate.List;
        Lists = userToUpdate.Lists;
    }

    /**
     * Sets only DeviceId and List, so Lists stays null, unlike with the no-arg constructor.
     */
    public User(String mDeviceId) {
        DeviceId = mDeviceId;
        List = new List();
    }

    public User(String mUserName, String password, String deviceId) {
        UserName = mUserName;
        Password = password;
        DeviceId = deviceId;
        FacebookId = "0";

        InsertDate = Utils.getCurrentDate();
        UpdateDate = Utils.getCurrentDate();

        List = new List();
    }

    @JsonIgnore
    public UserType getUserType() {
        return _userType;
    }

    @JsonIgnore
    public void setUserType(UserType userType) {
        _userType = userType;
    }

    @JsonIgnore
    public String getFullName() {

        // If either name is set, the two are joined with a space and trimmed, so FirstName Ann
        // with a null LastName gives Ann. Otherwise a UserName of the form name@domain gives name.
        if (!TextUtils.isEmpty(FirstName) || !TextUtils.isEmpty(LastName)) {
            return (((FirstName != null) ? FirstName : "") + " " + ((LastName != null) ? LastName : "")).trim();

        } else {
            // no name set: use the part of the user name before '@'
            return UserName.substring(0, UserName.indexOf("@"));
        }
    }

}
