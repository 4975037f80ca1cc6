/*
 * A concrete, non-generic list type, so a JSON array of ListDetailsWelcomeData items can be bound
 * and serialized as one named class.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A top-level JSON array of list details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArrayListDetailsWelcomeData extends ArrayList<ListDetailsWelcomeData> implements Serializable {

	private static final long serialVersionUID = 6032181465871043192L;

}
