package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * This does not extend Pojo, so it has no toJson of its own; dates stay as raw strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductImage implements Serializable {

	private static final long serialVersionUID = 6843056961248547149L;

	public int ProductImageId;
	public String SKU;
	public String ImageUrl;
	public int Width;
	public int Height;
	public int ImageOrder;
	public boolean IsActive;
	public String InsertDate;
	public String UpdateDate;

}
