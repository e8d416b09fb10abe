/*
 * Declares the remote operations of the SendSms service: three send operations over a list of
 * addresses, each returning a request identifier, and a query of the delivery statuses kept under
 * such an identifier.
 */
package com.ibm.mds.sms.ctrl;

import com.ibm.soa.parlayx21.common.ChargingInformation;
import com.ibm.soa.parlayx21.common.PolicyException;
import com.ibm.soa.parlayx21.common.ServiceException;
import com.ibm.soa.parlayx21.common.SimpleReference;
import com.ibm.soa.parlayx21.sms.DeliveryInformation;
import com.ibm.soa.parlayx21.sms.SmsFormat;

import java.net.URI;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The service endpoint interface of the SendSms service.
 */
public interface SendSms extends Remote {
	/**
	 * All three sends take the same addresses, sender name, optional charging and optional receipt
	 * reference; only the payload differs, plus a format for logos and ringtones.
	 */
	String sendSms(URI[] addresses, String senderName, ChargingInformation charging,
			String message, SimpleReference receiptRequest)
			throws RemoteException, PolicyException, ServiceException;

	String sendSmsLogo(URI[] addresses, String senderName, ChargingInformation charging,
			byte[] image, SmsFormat smsFormat, SimpleReference receiptRequest)
			throws RemoteException, PolicyException, ServiceException;

	String sendSmsRingtone(URI[] addresses, String senderName, ChargingInformation charging,
			String ringtone, SmsFormat smsFormat, SimpleReference receiptRequest)
			throws RemoteException, PolicyException, ServiceException;

	DeliveryInformation[] getSmsDeliveryStatus(String requestIdentifier)
			throws RemoteException, PolicyException, ServiceException;
}
