/*
 * Wraps a list of integers under the key PopupList, so the JSON is an object holding one array
 * rather than a bare array.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PopupList extends Pojo implements Serializable {

    private static final long serialVersionUID = 616061232799160550L;

    public ArrayList<Integer> PopupList;

}
