/*
 * Settings read from JSON: contact details; help, FAQ and terms URLs; server and database version
 * strings; and lookup lists of list details, stores, price ranges, product statuses and messages.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalParams extends Pojo implements Serializable
{
	private static final long serialVersionUID = -6745936826745666389L;
	
	public String HelpPhoneNumber;
	public String SupportEmailAddress;
	/**
	 * Stays 50 when the JSON omits ParameterValueInt.
	 */
	public int ParameterValueInt = 50;
	public String OnlineHelpURL;
	public String WishItemUrl;
	public String WishListUniqueUrl;
	public String VouchersHelp;
	public String ServerVersion;
	public String DBVersion;
	public String FaqUrl;
	public String IKEAPaymentTC;
	public String IKEATC;
	
	public ArrayList<ListDetail> ListDetails;
	public ArrayList<Store> Stores;
	public ArrayList<PriceRange> PriceRanges;
	
	public int ChipInItemsNumber;
	public int ChipInPrice;
	public ArrayList<ListProductStatuses> ListProductStatuses;
	public ArrayList<Message> Messages;
	
	public GlobalParams()
	{
	}
}
