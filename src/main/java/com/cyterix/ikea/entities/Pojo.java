/*
 * Common base whose toJson hands this object to the parser returned by
 * NetworkManager.getInstance().getParser().
 */
package com.cyterix.ikea.entities;

import com.torrino.network.NetworkManager;

public abstract class Pojo {
	
	public String toJson() {
		return NetworkManager.getInstance().getParser().toJson(this);
	}
}
