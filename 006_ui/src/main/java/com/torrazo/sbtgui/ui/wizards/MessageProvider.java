package com.torrazo.sbtgui.ui.wizards;

import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * One message of a wizard page check: its text and its type (IMessageProvider.NONE, ERROR...).
 */
public class MessageProvider implements IMessageProvider {

	private String message;
	private int messageType;

	/**
	 * Stores text and type as given, with no check on either.
	 */
	public MessageProvider(String message, int messageType) {
		this.message = message;
		this.messageType = messageType;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}
}
