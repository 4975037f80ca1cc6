/*
 * Full store record covering identity, address, images, contact details, opening hours, float map
 * coordinates, display order and tax rate.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Store extends Pojo implements Serializable {

	private static final long serialVersionUID = 592559040612708897L;

	public int StoreId;
	public String UniqueName;
	public String StoreName;
	public String Address;
	public String City;
	public String State;
	public String StoreLogoURL;
	public String StoreBackgroundImageURL;
	public boolean IsActive;
	public String AddressMapImageURL;
	public String SiteLink;

	public String StorePhoneNumber;
	public String OpeningHours;
	public float StoreLocationLat;
	public float StoreLocationLong;

	public int StoreOrder;

	public double TaxRate;

	/**
	 * Jackson creates the object through this constructor before setting fields, so StoreId stays
	 * 1 whenever the JSON omits it, and a Store made in code also starts at 1.
	 */
	public Store() {
		StoreId = 1;
	}
}
