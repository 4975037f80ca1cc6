/*
 * Carries a single Text value read from JSON; Jackson ignores any other properties in the input.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AffiliateResponse extends Pojo implements Serializable
{

	private static final long serialVersionUID = 492443986616818958L;
	
	public String Text;
	public AffiliateResponse(){}
}
