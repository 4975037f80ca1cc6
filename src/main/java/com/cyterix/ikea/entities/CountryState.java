/*
 * Holds one city name with its state; CountryStates keeps these in its results list.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Dependant object of CountryStates
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CountryState extends Pojo implements Serializable{

	public String City;
	public String State;
	
}
