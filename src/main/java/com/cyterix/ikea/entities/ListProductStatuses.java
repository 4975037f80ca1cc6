/*
 * One status entry pairing an id with its name; GlobalParams holds a list of these as lookup data.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ListProductStatuses extends Pojo implements Serializable {

	private static final long serialVersionUID = 2537195181831584957L;

	public int ListProductStatusId;
	public String ListProductStatusName;
	
}
