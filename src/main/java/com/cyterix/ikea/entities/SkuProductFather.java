/*
 * Pairs Categories with a ProductsSKU list in one JSON object. It is Serializable but does not
 * extend Pojo, so it has no toJson.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkuProductFather implements Serializable {

    private static final long serialVersionUID = 6843056961248547149L;

    public Categories Categories;
    public ProductsSKU Products;
}
