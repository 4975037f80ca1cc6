package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description: This class represents the Welcome messages of a list detail
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListDetailsWelcomeData extends Pojo implements Serializable
{
	
	public int ListType;
	public String Title;
	/**
	 * Stays null when the data omits it, because no empty list is created.
	 */
	public ArrayList<String> WelcomeMessages;
	
	public ListDetailsWelcomeData()
	{
		super();
	}
}
