/*
 * Stand-in for the Parlay X 2.1 type library (not available here): the PolicyException fault.
 */
package com.ibm.soa.parlayx21.common;

public class PolicyException extends ParlayXFault {
	public PolicyException(String messageId, String text, String[] variables) {
		super(messageId, text, variables);
	}
}
