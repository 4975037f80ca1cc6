/*
 * Wraps a list of CountryState entries and matches a JSON object whose array sits under the key
 * results.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CountryStates extends Pojo implements Serializable
{

	public CountryStates()
	{
	}

	public ArrayList<CountryState> results;

}
