/*
 * Shipping address held as six strings: the UserAddress fields plus City and State, each bound to
 * the JSON key of the same name.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShippingAddress extends Pojo implements Serializable {

	public String CountryISO3;
	public String AddressLine1;
	public String AddressLine2;
	public String Zip;
	public String City;
	public String State;

}
