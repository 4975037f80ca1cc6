/*
 * Gives a list of strings its own class, so a JSON array of strings binds to it directly.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAccounts extends ArrayList<String> implements Serializable {

    private static final long serialVersionUID = -8029385676307847784L;
}
