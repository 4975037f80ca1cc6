/*
 * Log record with a numeric type, product id and status, and free text, shaped for Jackson JSON
 * binding.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppLog extends Pojo implements Serializable
{
	private static final long serialVersionUID = 6281889532068041086L;
	
	public int LogType;
	/**
	 * Source is 3 unless a caller or the JSON overrides it.
	 */
	public int Source = 3;
	public int ListProductId;
	public int ListProductStatus;
	public String AdditionalInfo;
	
}
