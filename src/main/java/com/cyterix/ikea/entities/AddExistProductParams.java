package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/*
 * This parameter object represents the parameters for adding an existing product to the user list
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AddExistProductParams extends Pojo implements Serializable{
	
	public String ListId;
	public String ArticleNumber;
	public int Quantity;
	/**
	 * Numeric fields default to 0 and strings to null when left unset.
	 */
	public int Source;
	public String SourceIkeaCategoryId;
	
}
