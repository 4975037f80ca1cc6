/*
 * Nests one UserImage under the JSON key userImage.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserImageWrapper extends Pojo {

    public UserImage userImage;


}
