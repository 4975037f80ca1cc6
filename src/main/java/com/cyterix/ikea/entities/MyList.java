/*
 * Gives a list of ListProduct its own class, so a JSON array can be read straight into MyList
 * without a generic type reference.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyList extends ArrayList<ListProduct> implements Serializable {

	private static final long serialVersionUID = -4860141715159601023L;

}
