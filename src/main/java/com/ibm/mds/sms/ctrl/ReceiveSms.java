/*
 * Declares the single remote operation of the ReceiveSms service, which fetches the messages
 * stored for a registration identifier.
 */
package com.ibm.mds.sms.ctrl;

import com.ibm.soa.parlayx21.common.PolicyException;
import com.ibm.soa.parlayx21.common.ServiceException;
import com.ibm.soa.parlayx21.sms.SmsMessage;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The service endpoint interface of the ReceiveSms service.
 */
public interface ReceiveSms extends Remote {
	SmsMessage[] getReceivedSms(String registrationIdentifier)
			throws RemoteException, PolicyException, ServiceException;
}
