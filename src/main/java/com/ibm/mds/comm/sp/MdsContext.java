package com.ibm.mds.comm.sp;

import java.util.UUID;

import javax.xml.rpc.handler.MessageContext;

/**
 * The context of one request: the service's policies, read from the message context's
 * properties, and the request's global transaction id.
 */
public class MdsContext {
	private static final String TRANSACTION_ID = "com.ibm.mds.GlobalTransactionID";

	private final MessageContext messageContext;
	private final String globalTransactionID;

	public MdsContext(MessageContext messageContext) {
		this.messageContext = messageContext;
		String id = messageContext == null ? null
				: (String) messageContext.getProperty(TRANSACTION_ID);
		if (id == null) {
			id = UUID.randomUUID().toString();
			if (messageContext != null) {
				messageContext.setProperty(TRANSACTION_ID, id);
			}
		}
		globalTransactionID = id;
	}

	public String getPolicy(String name) {
		return messageContext == null ? null : (String) messageContext.getProperty(name);
	}

	public String getGlobalTransactionID() {
		return globalTransactionID;
	}
}
