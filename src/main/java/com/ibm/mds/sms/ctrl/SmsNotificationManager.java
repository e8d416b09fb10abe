/*
 * Declares the remote operations that start an SMS notification, from a client reference, an
 * activation number and criteria, and stop it again by the reference's correlator.
 */
package com.ibm.mds.sms.ctrl;

import com.ibm.soa.parlayx21.common.PolicyException;
import com.ibm.soa.parlayx21.common.ServiceException;
import com.ibm.soa.parlayx21.common.SimpleReference;

import java.net.URI;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The service endpoint interface of the SmsNotificationManager service.
 */
public interface SmsNotificationManager extends Remote {
	void startSmsNotification(SimpleReference reference, URI smsServiceActivationNumber,
			String criteria) throws RemoteException, PolicyException, ServiceException;

	void stopSmsNotification(String correlator)
			throws RemoteException, PolicyException, ServiceException;
}
