/*
 * Holds an image file name and a path file name as two strings.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserImage extends Pojo {

    public String FileName;
    public String pathFileName;
}
