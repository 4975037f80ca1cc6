/*
 * Bundles stores, provinces and regions in one JSON object. StoreLC.ProvinceId and
 * ProvinceLC.RegionId hold the same kind of id that the entries of the next list declare.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreDataLC extends Pojo implements Serializable {

	private static final long serialVersionUID = 592559040612708897L;

	public ArrayList<StoreLC> Stores;
	public ArrayList<ProvinceLC> Provinces;
	public ArrayList<RegionLC> Regions;

}
