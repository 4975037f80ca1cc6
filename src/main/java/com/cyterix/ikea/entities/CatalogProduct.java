/*
 * Catalog item with id, name, series, image, price, and a flag for whether it is already in the
 * user's list.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogProduct extends Pojo implements Serializable
{

	private static final long serialVersionUID = -2667607278969230163L;
	
	public int Id;
	public String Name;
	public String Series;
	public String Image;
	public double Price;
	public boolean IsInUserList;
	
	public CatalogProduct()
	{
		super();
	}
}
