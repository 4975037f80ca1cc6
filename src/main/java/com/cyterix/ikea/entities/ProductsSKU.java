/*
 * JSON array type for ProductSKU entries, used as SkuProductFather.Products so the array binds
 * without extra type information.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductsSKU extends ArrayList<ProductSKU> implements Serializable {

	private static final long serialVersionUID = 6843056961248547149L;
}
