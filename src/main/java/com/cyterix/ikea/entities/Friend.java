/*
 * Friend entry with a user id, names, a birthday and its display text, an external id, a thumbnail
 * URL, and int flags for app membership, wish list and friend type.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Friend extends Pojo implements Serializable{
	
	@JsonIgnore
	private static final long serialVersionUID = 6153445968459485738L;
	public int UserId;
	public String FirstName;
	public String LastName;
	public String Birthday;
	public String BirthdayText;
	public String FacebookId;
	public String ThumbnailURL;
	public int IsCyterixUser;
	public int HasWishList;
	public int FriendType;
	
	public Friend() {
		super();
	}
}
