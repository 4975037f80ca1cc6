/*
 * Holds a list of account strings in its public AccountsList field.
 */
package com.cyterix.ikea.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Accounts extends Pojo implements Serializable
{

	private static final long serialVersionUID = -6439361231741332305L;
	public ArrayList<String> AccountsList;

}
