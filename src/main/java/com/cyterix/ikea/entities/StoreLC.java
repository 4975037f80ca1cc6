/*
 * Compact store record with a province id, coordinates as doubles and opening hours.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreLC extends Pojo implements Serializable {

	private static final long serialVersionUID = 592559040612708897L;

	public int StoreId;
	public String StoreName;
	public String StorePhone;
	public String Address;
	public String City;
	public int ProvinceId;
	public double Lat;
	public double Lon;
	public String OpeningHours;

	/**
	 * Starts false and stays false when the JSON lacks the key; as a public field it is also
	 * written out by toJson.
	 */
	public boolean IsClosest = false;

}
