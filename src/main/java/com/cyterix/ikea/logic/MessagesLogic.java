/*
 * Holds message texts split into English and French tables keyed by message code, and returns
 * whichever table matches the language preference.
 */
package com.cyterix.ikea.logic;

import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.IkeaPreferences;

import java.util.ArrayList;
import java.util.Hashtable;

public class MessagesLogic extends BaseLogic {

	private static MessagesLogic instance;

	private Hashtable<String, Message> messagesEn;
	private Hashtable<String, Message> messagesFr;

    public static MessagesLogic getInstance(){

        if (instance == null){
            instance = new MessagesLogic();
        }

        return instance;
    }

	/**
	 * Any language preference other than English (ignoring case) selects the French table. Both
	 * tables are null until setMessages runs, so this returns null before then.
	 */
	public Hashtable<String, Message> getMessages() {
		Hashtable<String, Message> messageHashTable = null;
        String language = IkeaPreferences.getStringPref(Defines.PREF_LANGUAGE, Defines.PREF_ENGLISH);
        if (language.equalsIgnoreCase(Defines.PREF_ENGLISH)) {
			messageHashTable = this.messagesEn;
		} else {
            messageHashTable = this.messagesFr;
        }
        return messageHashTable;
	}
	
	/**
	 * Both tables are reused across calls and emptied first. Each message goes to the table of its
	 * Language; a repeated MessageCode keeps the last message.
	 */
	public void setMessages(ArrayList<Message> messages) {
        if(this.messagesEn == null){
            this.messagesEn = new Hashtable<String, Message>();
            this.messagesFr = new Hashtable<String, Message>();
        }else{
            this.messagesEn.clear();
            this.messagesFr.clear();
        }
		// A message whose Language is anything other than French (ignoring case), including null,
		// goes into the English table.
		for (int i = 0; i < messages.size(); i++) {
			Message message = messages.get(i);
			(Defines.PREF_FRENCH.equalsIgnoreCase(message.Language) ? messagesFr : messagesEn).put(message.MessageCode, message);
		}
	}
}
