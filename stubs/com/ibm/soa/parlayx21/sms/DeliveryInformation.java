/*
 * Stand-in for the Parlay X 2.1 type library (not available here): the delivery status of one
 * address, as an Axis bean.
 */
package com.ibm.soa.parlayx21.sms;

import java.net.URI;

public class DeliveryInformation {
	private URI address;
	private DeliveryStatus deliveryStatus;

	public DeliveryInformation() {
	}

	public DeliveryInformation(URI address, DeliveryStatus deliveryStatus) {
		this.address = address;
		this.deliveryStatus = deliveryStatus;
	}

	public URI getAddress() { return address; }
	public void setAddress(URI address) { this.address = address; }
	public DeliveryStatus getDeliveryStatus() { return deliveryStatus; }
	public void setDeliveryStatus(DeliveryStatus deliveryStatus) { this.deliveryStatus = deliveryStatus; }
}
