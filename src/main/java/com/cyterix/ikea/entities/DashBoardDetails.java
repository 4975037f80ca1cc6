/*
 * Summary figures for a list dashboard: title, event date, day-count texts, new gifts, gift card
 * count and sum, items and totals listed against bought, and a progress value.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DashBoardDetails extends Pojo implements Serializable{
	
	private static final long serialVersionUID = -4064956267506059928L;
	
	public String Title;
	public String EventDate;
	public String DaysToGo;
	public String DaysText1;
	public String DaysText2;
	/**
	 * Stays false when the JSON has no HasDatePassed property, because Jackson only sets fields
	 * that are present.
	 */
	public boolean HasDatePassed = false;
	public int NewGifts;
	public float GiftCardSum;
	public int GiftCardCount;
	public int ListItemCount;
	public float ListTotalSum;
	public int ListItemBought;
	public float ListTotalBought;
	public int Progress;
	
	
	public DashBoardDetails() {
		super();
	}
	
}
