/*
 * Details of a gift giver read from JSON: id, names, email, an anonymity flag, an image, and the
 * thank-you and purchase texts.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Gifter extends Pojo implements Serializable
{
	private static final long serialVersionUID = -4314987880892753755L;
	
	public int GifterId;
	/**
	 * Names and email start as empty strings, so they are non-null unless the JSON sets them to
	 * null.
	 */
	public String FirstName = "";
	public String LastName = "";
	public String Email = "";
	public boolean IsAnonymous;
	public String GifterImage;
	public String DefaultThankYouMessage;
	public String PersonalMessage;
	public String ThankYouMessage;
	public String ThankYouDateText;
	public String PurchaseDateText;
	public String PurchaseDetailsLabel;
	public String MoreGiftsLabel;
	
	@JsonIgnore
	public boolean statusSayThanks = true;
	
}
