/*
 * Product record bound from JSON, close to Product but with a shortened name, a product title and
 * maximum prices. It lacks Product's barcode, store id and some category-id fields. Field names
 * are the JSON keys, so their spelling and case must match the incoming data.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductSKU extends Pojo implements Serializable {

	private static final long serialVersionUID = 6843056961248547149L;

	public String Name;
	public String ArticleNumber;

	public String Series;

	public String FullViewUrlParameters;

	public String NameShorten;
	public String Description;
	public String ProductDescription;
	public String Image;
	public int Id;
	public float Price;
	public float SalePrice;
	/**
	 * MaxPrice and MaxSalePrice are separate floats next to Price and SalePrice, and nothing here
	 * derives one from another.
	 */
	public float MaxPrice;
	public float MaxSalePrice;
	public String SKU;
	public int ChipInPercent;
	public String SourceCategoryId;
	public String CategoryName;
	public String ParentSKU;
	public int Source;
	public ListOfImages ImagesList;
	public int ProductHierarchyLevel;
	public String Color;
	public String Size;

	public String Quantity;
	public int TotalPrice;
	public int TotalPayedWithMarkAsBought;
	public int TotalPayedRemaining;
	public int QuantityRemaining;
	public boolean IsInUserList;
	public boolean IsBought;
	public int TotalBoughtQuantityWithMarkAsBought;

	public int ListProductId;
	public ProductImages ProductImages;
	public int CurrencyId;
	public String PrimaryImageURL;
	public String ProductTitle;

	public String GrandParentSKU;

}
