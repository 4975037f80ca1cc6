/*
 * A concrete, non-generic list type, so a JSON array of Category items can be bound and serialized
 * as one named class.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A top-level JSON array of categories.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Categories extends ArrayList<Category> implements Serializable {

	private static final long serialVersionUID = 2417853920576614837L;

}
