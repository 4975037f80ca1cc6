/*
 * Owner of a list: owner id, the list's id, first and last name, and email, bound from JSON with
 * unknown fields ignored.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListOwner extends Pojo implements Serializable
{

	private static final long serialVersionUID = 4572163169133515733L;

	public int ListOwnerId;
	public String ListId;
	public String FirstName;
	public String LastName;
	public String Email;
	
	public ListOwner()
	{
		super();
	}
	
}
