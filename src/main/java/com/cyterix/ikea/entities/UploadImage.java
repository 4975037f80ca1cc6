/*
 * Pairs a registry GUID with an image that is already encoded as a Base64 string.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadImage extends Pojo implements Serializable {

    private static final long serialVersionUID = -5544999944743945075L;

    public String RegistryGuid;
    public String Base64Image;

}
