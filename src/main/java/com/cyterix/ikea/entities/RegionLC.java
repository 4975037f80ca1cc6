/*
 * One region with its id, title and ISO3 country code; its RegionId is the id that ProvinceLC
 * entries also carry.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegionLC extends Pojo implements Serializable {

	public int RegionId;
	public String Title;
	public String CountryISO3;

}
