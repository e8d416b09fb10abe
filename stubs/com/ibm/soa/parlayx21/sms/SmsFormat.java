/*
 * Stand-in for the Parlay X 2.1 type library (not available here): the format of a logo or
 * ringtone. fromString is what Axis's EnumDeserializer calls.
 */
package com.ibm.soa.parlayx21.sms;

public enum SmsFormat {
	Ems, SmartMessaging;

	public static SmsFormat fromString(String value) {
		return valueOf(value);
	}
}
