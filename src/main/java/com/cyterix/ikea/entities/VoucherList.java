/*
 * Holds one voucher entry: current and initial float values, a card reference, issue and validity
 * dates as strings, a type and an id. VouchersList collects these entries.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VoucherList extends Pojo implements Serializable {

	private static final long serialVersionUID = -1235163623159855927L;
	public float CurrentValue;
	public float InitialValue;
	public String CardReferenceID;
	public String IssueDateString;
	public String ValidThru;
	public int Type;
	public int ListVoucherId;
	
}
