/*
 * ArrayList of Friend, so a JSON array of friends binds to a single concrete type.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Friends extends ArrayList<Friend>{
	
	private static final long serialVersionUID = 2334500408230516773L;

	public Friends() {
		super();
	}
}
