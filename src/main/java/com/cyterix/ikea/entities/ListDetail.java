/*
 * Defaults for one list type: an id, a title, a default guest count and a default welcome message;
 * GlobalParams carries a list of these.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ListDetail extends Pojo implements Serializable {

	private static final long serialVersionUID = -3341005202178220360L;
	
	public int ListDetailsId;
	public String Title;
	public int DefaultGuestsNumber;
	public String DefaultWelcomeMessage;
	public int ListType;
	
	public ListDetail(){
		super();
	}
}
