/*
 * Full details of one list: type, event date, cover image, ids, password, welcome message,
 * visibility, title and URL, notification and shipping choices, and store and province ids.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/*
 * This parameter object represents the details of a list
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class List extends Pojo implements Serializable{
	
	private static final long serialVersionUID = -3601114831240487549L;
	
	public int ListType;
	public String EventDate;
	public String CoverImage;
	public String ListId;
	public String RegistryNumber;
	public String EventPassword;
	public int ListTotalBought;
	public String WelcomeMessage;
	public UserListDetails UserListDetails;
	public CoRegisterCreate CoRegister;
	public boolean IsPublic;
	public String ListTitle;
	public String UniqueUrl;
	public boolean NotifyOnPurchase;
	public boolean NotifyOnOutOfStock;
	public boolean UseFamilyAddressForShipping;
	public UserAddress ShippingAddress;
	public int StoreId;
	public int ProvinceId;
	
	public List()
	{
		super();
		// Nested objects are created up front, so callers can set their fields without checking
		// for null. Jackson replaces them with new objects when the JSON carries them, and an
		// explicit null in the JSON sets them to null.
		UserListDetails = new UserListDetails();
		CoRegister = new CoRegisterCreate();
	}
}
