/*
 * Message record holding HTML content or a URL to it, with row and message ids and one button's
 * label and target, bound from JSON.
 */
package com.cyterix.ikea.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericHtmlMessage extends Pojo implements Serializable
{
	private static final long serialVersionUID = 7074426495805160332L;
	
	public int RowId;
	public int MessageID;
	public String MessageHTML;
	public String HTMLMessagesUrl;
	public String Button1Text;
	public String Button1Target;
	
	public GenericHtmlMessage()
	{
		super();
	}
	
}
