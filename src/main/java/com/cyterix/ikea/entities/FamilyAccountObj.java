/*
 * Membership card data: a card number, a barcode image URL, and three opt-in flags for mobile,
 * email and catalog contact.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FamilyAccountObj extends Pojo implements Serializable{
	
	public String CardNumber;
	public String BarcodeUrl;
	public boolean OptinMobile;
	public boolean OptinEmail;
	public boolean OptinCatalog;
	
	public FamilyAccountObj() {
		super();
	}
	
}
