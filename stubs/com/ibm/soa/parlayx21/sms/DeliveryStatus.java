/*
 * Stand-in for the Parlay X 2.1 type library (not available here): the delivery status
 * enumeration. fromString is what Axis's EnumDeserializer calls.
 */
package com.ibm.soa.parlayx21.sms;

public enum DeliveryStatus {
	DeliveredToNetwork, DeliveryImpossible, DeliveredToTerminal;

	public static DeliveryStatus fromString(String value) {
		return valueOf(value);
	}
}
