/*
 * Flat JSON record for one product that mixes names, SKUs, prices and category ids with two image
 * holders and per-list quantity and payment counts. Each public field binds to the JSON key of the
 * same spelling and case, so renaming a field changes the wire format. Keys the server adds but
 * this class lacks are ignored.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product extends Pojo implements Serializable {

    private static final long serialVersionUID = -4736721926376480294L;

    public String Name;
    public String Barcode;
    public String Series;
    public int StoreId;

    public String FullViewUrlParameters;

    public String Description;
    public String ProductDescription;
    public String Image;
    public int Id;
    public float Price;
    public float SalePrice;
    public String SKU;
    public int ChipInPercent;
    public int ProductId;
    public String PrimaryImageURL;
    public int CurrencyId;
    public String SourceIkeaCategoryId;
    public String SourceCategoryId;
    public String CategoryId;
    public String CategoryName;
    public String ParentSKU;
    /**
     * ImagesList and ProductImages are separate holders. Only the one whose key appears in the
     * JSON is filled, and the other stays null.
     */
    public ListOfImages ImagesList;
    public int ProductHierarchyLevel;
    public String Color;
    public String Size;
    public String GrandParentSKU;
    public String PriceRangeName;
    public int PriceRangeId;

    /**
     * Quantity is a String while the counts below are ints, so numeric use needs a parse first.
     */
    public String Quantity;
    public int TotalPrice;
    public int TotalPayedWithMarkAsBought;
    public int TotalPayedRemaining;
    public int QuantityRemaining;
    public boolean IsInUserList;
    public boolean IsBought;
    public int TotalBoughtQuantityWithMarkAsBought;

    public int ListProductId;
    public int Source;
    public ProductImages ProductImages;
}
