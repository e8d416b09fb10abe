/*
 * Stand-in for the Parlay X 2.1 type library (not available here): a received SMS message, as an
 * Axis bean.
 */
package com.ibm.soa.parlayx21.sms;

import java.net.URI;

public class SmsMessage {
	private String message;
	private URI senderAddress;
	private URI smsServiceActivationNumber;

	public SmsMessage() {
	}

	public SmsMessage(String message, URI senderAddress, URI smsServiceActivationNumber) {
		this.message = message;
		this.senderAddress = senderAddress;
		this.smsServiceActivationNumber = smsServiceActivationNumber;
	}

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public URI getSenderAddress() { return senderAddress; }
	public void setSenderAddress(URI senderAddress) { this.senderAddress = senderAddress; }
	public URI getSmsServiceActivationNumber() { return smsServiceActivationNumber; }
	public void setSmsServiceActivationNumber(URI number) { this.smsServiceActivationNumber = number; }
}
