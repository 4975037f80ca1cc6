/*
 * Details of a list to be created: owner id, list type, event date as text, two notification
 * flags, an optional co-registrant, and a choice between the family address and ShippingAddress
 * for shipping.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/*
 * This parameter object represents the details of a list being created
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CreateNewList extends Pojo implements Serializable{
	
	private static final long serialVersionUID = -4377596499300031986L;
	
	public String UserId;
	public boolean NotifyOnPurchase;
	public int ListType;
	public String EventDate;
	public boolean NotifyOnOutOfStock;
	public CoRegisterCreate CoRegister;
	public boolean UseFamilyAddressForShipping;
	public UserAddress ShippingAddress;

}
