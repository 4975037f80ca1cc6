/*
 * One province with its id, title, ISO3 country code and RegionId, plus a comparator that sorts
 * provinces by Title.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Comparator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProvinceLC extends Pojo implements Serializable {

	private static final long serialVersionUID = 592559040612708897L;

	public int ProvinceId;
	public String Title;
	public String CountryISO3;
	public int RegionId;
	public String Abbreviation;

	/**
	 * Uses the case-sensitive String.compareTo and clamps its result to -1, 0 or 1. For Titles
	 * starting with 'A' and 'O', compareTo gives -14, which is returned as -1.
	 */
	public static Comparator<ProvinceLC> compareByName = new Comparator<ProvinceLC>() {
		@Override
		public int compare(ProvinceLC item1, ProvinceLC item2) {

			int compareResult = item1.Title.compareTo(item2.Title);
			if (compareResult > 0) {
				compareResult = 1;
			} else if (compareResult < 0) {
				compareResult = -1;
			}

			return compareResult;
		}
	};

}
