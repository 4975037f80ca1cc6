/*
 * Four-field address bound to JSON by field name.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAddress extends Pojo implements Serializable {
	public String AddressLine1;
	public String AddressLine2;
	public String CountryISO3;
	public String Zip;
	
	/**
	 * The empty constructor lets Jackson create an instance before filling its fields; the other
	 * constructor sets all four fields in one call.
	 */
	public UserAddress() {}
	public UserAddress(String mAddressLine1, String mAddressLine2, String mCountryISO3, String mZip) {
		AddressLine1 = mAddressLine1;
		AddressLine2 = mAddressLine2;
		CountryISO3 = mCountryISO3;
		Zip = mZip;
	}	
}
