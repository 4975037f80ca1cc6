/*
 * One product line in a list: quantities wanted, remaining, marked and bought; price, sale price
 * and amounts paid; status; price range; chip-in percentage; the product itself; and its gifters.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListProduct extends Pojo implements Serializable
{
	private static final long serialVersionUID = -8759057636214381530L;
	
	/**
	 * NON_DEFAULT leaves this field out of written JSON while it holds its type's default, such as
	 * 0 for numbers or null for strings. For example, a ListProductId still at 0 is not sent.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	public int ListProductId;
	
	@JsonInclude(Include.NON_DEFAULT)
	public String ListId;
	
	/**
	 * Fields without the annotation, like this one, are written even when they are null or 0,
	 * unless the mapper is configured otherwise.
	 */
	public String ListProductStatusName;
	
	@JsonInclude(Include.NON_DEFAULT)
	public float Price;
	
	@JsonInclude(Include.NON_DEFAULT)
	public int Quantity;
	
	@JsonInclude(Include.NON_DEFAULT)
	public int QuantityRemaining;
	
	public int MarkedQuantity;
	
	@JsonInclude(Include.NON_DEFAULT)
	public int QuantityBought;
	
	@JsonInclude(Include.NON_DEFAULT)
	public float SalePrice;
	
	@JsonInclude(Include.NON_DEFAULT)
	public float TotalPayed;
	public float TotalPayedRemaining;
	
	@JsonInclude(Include.NON_DEFAULT)
	public int ListProductStatus;
	
	@JsonInclude(Include.NON_DEFAULT)
	public String ListProductStatusDescription;
	
	@JsonInclude(Include.NON_DEFAULT)
	public int PriceRangeId;
	
	@JsonInclude(Include.NON_DEFAULT)
	public int ChipInPercent;
	
	@JsonInclude(Include.NON_DEFAULT)
	public String PriceRangeName;
	
	/**
	 * Product and GifterList start as empty objects, so reading them does not hit null unless the
	 * JSON sets null. NON_DEFAULT also drops an empty GifterList from written JSON.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	public ProductSKU Product = new ProductSKU();
	
	@JsonInclude(Include.NON_DEFAULT)
	public GifterList GifterList = new GifterList();
	
	public ListProduct()
	{
		super();
	}
	
}
