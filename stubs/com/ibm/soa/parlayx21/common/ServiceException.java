/*
 * Stand-in for the Parlay X 2.1 type library (not available here): the ServiceException fault.
 */
package com.ibm.soa.parlayx21.common;

public class ServiceException extends ParlayXFault {
	public ServiceException(String messageId, String text, String[] variables) {
		super(messageId, text, variables);
	}
}
