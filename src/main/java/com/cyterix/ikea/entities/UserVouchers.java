/*
 * Voucher summary with float requested, redeemable, used, issued and balance amounts, a
 * HasMoreCards flag, and the VouchersList of single vouchers.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserVouchers extends Pojo implements Serializable {

	private static final long serialVersionUID = -2664171210386982175L;

	public float RequestedAmount;
	public float RedeemableGifts;
	public float VouchersUsed;
	public float VouchersIssued;
	public float ListBalance;
	public boolean HasMoreCards;
	public VouchersList VouchersList;
	
}
