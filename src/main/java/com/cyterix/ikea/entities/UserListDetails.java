/*
 * Two integer totals for a user list, its item count and total sum, bound to JSON by field name.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserListDetails extends Pojo implements Serializable {

	private static final long serialVersionUID = 7519341317711133582L;
	public int ListItemCount;
	public int ListTotalSum;
	
}
