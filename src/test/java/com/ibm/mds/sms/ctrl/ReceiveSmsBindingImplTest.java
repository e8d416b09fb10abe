/*
 * Tests that ReceiveSmsBindingImpl returns the messages queued for a registration in arrival
 * order, keeps only those whose first word matches its criteria, returns each message once, and
 * faults on unknown identifiers.
 */
package com.ibm.mds.sms.ctrl;

import static com.ibm.mds.sms.ctrl.TestSupport.assertFault;
import static com.ibm.mds.sms.ctrl.TestSupport.context;
import static com.ibm.mds.sms.ctrl.TestSupport.newNumber;
import static com.ibm.mds.sms.ctrl.TestSupport.sendText;
import static org.junit.Assert.assertEquals;

import com.ibm.mds.comm.support.CountryCodeMBean;
import com.ibm.soa.parlayx21.sms.SmsMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

public class ReceiveSmsBindingImplTest {
	@Test
	public void returnsEachMessageForTheRegistrationOnce() throws Exception {
		String number = newNumber();
		// The registration id is built from the number, so it is new whenever the number is.
		String registration = number + "/music";
		try (Connection connection = CountryCodeMBean.getInstance().getConnection();
				PreparedStatement insert = connection.prepareStatement("INSERT INTO"
						+ " SMS_REGISTRATION (REGISTRATION_ID, ACTIVATION_NUMBER, CRITERIA)"
						+ " VALUES (?, ?, 'MUSIC')")) {
			insert.setString(1, registration);
			insert.setString(2, number);
			insert.executeUpdate();
		}
		// Only the first and third texts start with the criteria word; "music" and "Music" both
		// match MUSIC regardless of case.
		sendText("music please", number);
		sendText("news please", number);
		sendText("Music again", number);
		ReceiveSmsBindingImpl binding = new ReceiveSmsBindingImpl();
		binding.init(context("true", "true"));
		SmsMessage[] messages = binding.getReceivedSms(registration);
		assertEquals(2, messages.length);
		assertEquals("music please", messages[0].getMessage());
		assertEquals("tel:5550100", messages[0].getSenderAddress().toString());
		assertEquals(number, messages[1].getSmsServiceActivationNumber().toString());
		// The second fetch is empty because the first one deleted what it returned.
		assertEquals(0, binding.getReceivedSms(registration).length);
		assertFault(() -> binding.getReceivedSms("unknown"), "SVC0002", "registrationIdentifier");
		// An empty identifier matches no registration and gets the same fault.
		assertFault(() -> binding.getReceivedSms(""), "SVC0002", "registrationIdentifier");
	}
}
