/*
 * One named price band with an id and integer LowBound and HighBound. Product carries PriceRangeId
 * and PriceRangeName fields of the same types.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceRange extends Pojo implements Serializable {

    private static final long serialVersionUID = 3421747561475987182L;

    public int PriceRangeId;
    public int HighBound;
    public int LowBound;

    public String PriceRangeName;

}
