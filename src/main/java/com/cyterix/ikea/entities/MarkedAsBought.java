/*
 * Product, list and price data for a marked quantity, plus gifter details, bound to JSON by field
 * name. The constructor presets Source and GifterDetails, so a new instance is serialized with
 * both already set.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MarkedAsBought extends Pojo implements Serializable {

	private static final long serialVersionUID = 4037166520663819417L;

	public String ImageUrl;
	public String ProductTitle;
	public int Source;
	public String ListId;

	public String Series;
	public String ArticleNumber;
	public float Price;

	public int listProductId;
	public int MarkedQuantity;

	public Gifter GifterDetails;

	/**
	 * Jackson also builds instances through this constructor, so JSON without Source or
	 * GifterDetails leaves 3 and an empty Gifter in place.
	 */
	public MarkedAsBought() {
		Source = 3;
		GifterDetails = new Gifter();
	}

}
