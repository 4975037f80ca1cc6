/*
 * Holds a single link string, bound from JSON with unknown properties ignored.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LinkObj extends Pojo implements Serializable{
	
	private static final long serialVersionUID = -5645667986094040755L;
	
	public String Link;
	
	public LinkObj() {
		super();
	}

}
