/*
 * Pairs a ListProduct with its UserListDetails in one object that Jackson reads and writes as
 * JSON, skipping any unknown keys.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ManualAddObject extends Pojo implements Serializable {

    public ListProduct ListProduct;
    public UserListDetails UserListDetails;

}
