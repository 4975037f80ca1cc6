/*
 * Carries raw image bytes as one byte array.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadImageB extends Pojo implements Serializable {

	private static final long serialVersionUID = -2742162308353256825L;

	public byte[] imageBytes;

	/**
	 * Arrays.toString lists each byte in decimal, so bytes {1, -2} print as
	 * UploadImageB{imageBytes=[1, -2]} and a null array as imageBytes=null.
	 */
	@Override
	public String toString() {
		return "UploadImageB{" +
				"imageBytes=" + Arrays.toString(imageBytes) +
				'}';
	}
}
