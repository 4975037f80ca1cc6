package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/*
 * This parameter object represents the parameters for adding a manual product to the list
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AddManualProductParams extends Pojo implements Serializable{
	
	public String ListId;
	public String ProductTitle;
	public String PrimaryImageURL;
	public int Source;
	/**
	 * Price is a float, so a value such as 0.1 is not held exactly.
	 */
	public float Price;
	public int Quantity;

}
