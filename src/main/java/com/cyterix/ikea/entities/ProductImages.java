package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This subclass keeps the ProductImage element type available, so a JSON array binds without a
 * type token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductImages extends ArrayList<ProductImage> implements Serializable {

	private static final long serialVersionUID = 4919324933062035309L;

}
