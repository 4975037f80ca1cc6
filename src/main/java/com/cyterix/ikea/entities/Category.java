/*
 * Category record with id, title, parent category id, list type, image and a recommended flag,
 * read from JSON with unknown fields skipped.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Category extends Pojo implements Serializable{

	private static final long serialVersionUID = 6843056961248547149L;
	
	/**
	 * Both type labels are static but not final, so reassigning one changes it for all code that
	 * reads it.
	 */
	public static String CATEGORY_TYPE_TOP_CATEGORY = "TOP CATEGORY";
	public static String CATEGORY_TYPE_SUB_CATEGORY = "SUB CATEGORY";
	
	public String CategoryId;
	public String Title;
	public String ParentCategory;
	public int ListTypeId;
	public String CategoryImage;
	public boolean IsRecomended;
	
}
