/*
 * Tests SendSmsBindingImpl end to end: per-address delivery statuses, logo and ringtone sends that
 * fail, delivery receipts posted to a test listener, and the faults for bad messages, limits,
 * charging, unknown identifiers and endpoint policies.
 */
package com.ibm.mds.sms.ctrl;

import static com.ibm.mds.sms.ctrl.TestSupport.assertFault;
import static com.ibm.mds.sms.ctrl.TestSupport.context;
import static com.ibm.mds.sms.ctrl.TestSupport.sendSms;
import static com.ibm.mds.sms.ctrl.TestSupport.sendText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.soa.parlayx21.common.ChargingInformation;
import com.ibm.soa.parlayx21.sms.DeliveryInformation;
import com.ibm.soa.parlayx21.sms.SmsFormat;

import java.net.URI;
import java.util.Arrays;

import javax.xml.rpc.server.ServletEndpointContext;

import org.junit.Test;

public class SendSmsBindingImplTest {
	/**
	 * Two telephone addresses used by several tests, both expected to reach the terminal.
	 */
	private static final URI[] TWO = { URI.create("tel:5551001"), URI.create("tel:5551002") };

	@Test
	public void sendsAndReportsTheDeliveryStatusOfEachAddress() throws Exception {
		String id = sendText("Your order has shipped", "tel:5551001", "tel:5551002", "mailto:a@b");
		DeliveryInformation[] statuses = sendSms("true", "true").getSmsDeliveryStatus(id);
		// Statuses come back in send order; the mailto address cannot be sent and is stored as
		// DeliveryImpossible instead of failing the request.
		assertEquals("[tel:5551001 DeliveredToTerminal, tel:5551002 DeliveredToTerminal,"
				+ " mailto:a@b DeliveryImpossible]", Arrays.toString(Arrays.stream(statuses)
				.map(s -> s.getAddress() + " " + s.getDeliveryStatus()).toArray()));
	}

	@Test
	public void logosAndRingtonesAreNotSupported() throws Exception {
		SendSmsBindingImpl binding = sendSms("true", "true");
		assertFault(() -> binding.sendSmsLogo(TWO, "test", null, new byte[1], SmsFormat.Ems, null),
				"SVC0001", "SOAM0006");
		assertFault(() -> binding.sendSmsRingtone(TWO, "test", null, "tune", SmsFormat.Ems, null),
				"SVC0001", "SOAM0006");
	}

	@Test
	public void notifiesTheDeliveryReceipt() throws Exception {
		try (TestSupport.Listener listener = new TestSupport.Listener()) {
			sendSms("true", "true").sendSms(TWO, "test", null, "hi", listener.reference("r1"));
			// There is one receipt per address, since both reach the terminal; the first names
			// correlator r1, and the second names the second address.
			assertEquals(2, listener.requests.size());
			assertTrue(listener.requests.get(0).contains("notifySmsDeliveryReceipt"));
			assertTrue(listener.requests.get(0).contains(">r1<"));
			assertTrue(listener.requests.get(1).contains(">tel:5551002<"));
		}
	}

	@Test
	public void rejectsWhatTheRulesForbid() throws Exception {
		SendSmsBindingImpl binding = sendSms("true", "false");
		// An empty message is refused as an invalid message parameter.
		assertFault(() -> binding.sendSms(TWO, "test", null, "", null), "SVC0002", "message");
		// Eleven copies of one address exceed the target limit that this context sets.
		URI[] eleven = new URI[11];
		Arrays.fill(eleven, TWO[0]);
		assertFault(() -> binding.sendSms(eleven, "test", null, "hi", null), "POL0003", "addresses");
		// One character over the 160 limit, which the fault text echoes.
		assertFault(() -> binding.sendSms(TWO, "test", null, "x".repeat(161), null),
				"SVC0280", "160");
		ChargingInformation charging = new ChargingInformation();
		charging.setDescription("a text");
		// Charging with a description is refused under policy POL0008 in this context.
		assertFault(() -> binding.sendSms(TWO, "test", charging, "hi", null), "POL0008");
		assertFault(() -> binding.getSmsDeliveryStatus("unknown"), "SVC0002", "requestIdentifier");
		try (TestSupport.Listener listener = new TestSupport.Listener()) {
			// Asking for a receipt under sendSms("false", "true") fails, naming
			// service.config.ConfirmDelivery.
			assertFault(() -> sendSms("false", "true").sendSms(TWO, "test", null, "hi",
					listener.reference("r2")), "SVC0002", "service.config.ConfirmDelivery");
			ServletEndpointContext context = context("true", "true");
			// Without InternalEndpoints, only the address check of isPermittedEndpoint decides,
			// and the listener's endpoint fails it.
			context.getMessageContext().removeProperty("service.config.InternalEndpoints");
			SendSmsBindingImpl internal = new SendSmsBindingImpl();
			internal.init(context);
			assertFault(() -> internal.sendSms(TWO, "test", null, "hi", listener.reference("r3")),
					"SVC0002", "endpoint");
		}
	}
}
