/*
 * One localized message row with its code, title, content, type, language and two button captions.
 * Fields bind to JSON keys spelled exactly like the field names.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Message extends Pojo implements Serializable {

	private static final long serialVersionUID = -6441242092002110998L;

	public int RowId;
	public String MessageCode;
	public String MessageContent;
	public String MessageTitle;
	public String MessageType;
	public String Language;
	public String OKButtonText;
	public String CancelButtonText;

}
