/*
 * A typed ArrayList of CatalogProduct, so Jackson can bind a JSON array to one concrete Java type.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogProducts extends ArrayList<CatalogProduct> implements Serializable
{

	private static final long serialVersionUID = -3415188090224118572L;

}
