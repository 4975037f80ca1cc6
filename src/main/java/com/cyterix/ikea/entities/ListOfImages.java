/*
 * ArrayList of image strings, so a JSON array of strings binds to one concrete type.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListOfImages extends ArrayList<String>
{
	private static final long serialVersionUID = 1137271797101708201L;
	
}
