/*
 * Stand-in for the Parlay X 2.1 type library (not available here): the fault that carries a
 * Parlay X message id, its text and its variables.
 */
package com.ibm.soa.parlayx21.common;

public class ParlayXFault extends Exception {
	private final String messageId;
	private final String text;
	private final String[] variables;

	public ParlayXFault(String messageId, String text, String[] variables) {
		super(messageId + ": " + text);
		this.messageId = messageId;
		this.text = text;
		this.variables = variables;
	}

	public String getMessageId() { return messageId; }
	public String getText() { return text; }
	public String[] getVariables() { return variables; }
}
