/*
 * Gives a list of VoucherList entries its own class, so the JSON array inside UserVouchers binds
 * to it directly.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VouchersList extends ArrayList<VoucherList> {

	private static final long serialVersionUID = 8846062549249301286L;
}
