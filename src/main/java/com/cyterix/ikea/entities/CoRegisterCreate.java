package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/*
 * This parameter object represents the details of a Co-Registrant that a list owner chose for the list
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CoRegisterCreate extends Pojo implements Serializable {

	private static final long serialVersionUID = 3524589045234403161L;
	
	public String FirstName;
	public String LastName;
	public String Email;
	/**
	 * ListOwnerId is an int while ListId is a String, following the types in the incoming data.
	 */
	public int ListOwnerId;
	public String ListId;
	public boolean IsUser;
	public String ThumbnailURL;
	
}
