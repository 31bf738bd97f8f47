/*
 * Builds an outgoing Easemob chat message of the given type and tags it with the signed-in user's
 * nick, gender and icon as message attributes.
 */
package com.tellelin.sns.entities;

import com.tellelin.sns.Global;
import com.easemob.chat.EMMessage;

public class MEMMessage {

	public static EMMessage createSendMessage(EMMessage.Type type){
		EMMessage message =EMMessage.createSendMessage(type);
		message.setAttribute("nick", Global.getUserInstance().getUser_name());
		message.setAttribute("gender", Global.getUserInstance().getGender());
		message.setAttribute("icon", Global.getUserInstance().getHead_image());
		return message;
	}
	
}
