/*
 * Profile, address, mobile and opt-in data gathered in one object and serialized by toJson under
 * keys that match the field names.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCreate extends Pojo implements Serializable {

    private static final long serialVersionUID = -5429742274850600921L;

    public String UserName;
    public String Password;
    public String FirstName;
    public String LastName;
    public String MobileNumber;
    public boolean OptinMobile;
    public boolean OptinEmail;
    public String BirthDate;
    public UserAddress UserAddress;
    public boolean OptinCatalog;

    /**
     * Password and the three opt-in flags are not parameters, so they stay null and false until
     * set directly. This is the only constructor.
     */
    public UserCreate(String mUserName, String mFirstName, String mLastName, String mBirthDate,
                      UserAddress mUserAddress, String mMobileNumber) {
        UserName = mUserName;
        FirstName = mFirstName;
        LastName = mLastName;
        BirthDate = mBirthDate;
        UserAddress = mUserAddress;
        MobileNumber = mMobileNumber;
    }

}
