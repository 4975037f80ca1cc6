/*
 * Address attached to a list: city, two address lines, province id, state, zip, and a three-letter
 * country code, together with the List it belongs to.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/*
 * This parameter object represents the address of a list.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ListAddress extends Pojo implements Serializable{
	
	private static final long serialVersionUID = -3601114831240487549L;
	
	public int ListId;
	public String City;
	public String AddressLine1;
	public String AddressLine2;
	public int ProvinceId;
	public String State;
	public String Zip;
	public String CountryISO3;
	/**
	 * Both the field and its type are named List; here List means this package's entity, not
	 * java.util.List.
	 */
	public List List;
	

}
