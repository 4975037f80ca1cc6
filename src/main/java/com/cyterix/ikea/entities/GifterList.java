/*
 * ArrayList of Gifter; ListProduct holds one in its GifterList field.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GifterList extends ArrayList<Gifter>
{
	private static final long serialVersionUID = -1359182257300687352L;
	
	public GifterList()
	{
		super();
	}
	
}
