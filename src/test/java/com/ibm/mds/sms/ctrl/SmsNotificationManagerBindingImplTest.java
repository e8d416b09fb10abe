/*
 * Tests the notification manager binding end to end. It starts a notification for a fresh
 * activation number with criteria "hello", expects a repeated correlator to fault, sends two texts
 * and expects the listener to get exactly one notifySmsReception, then stops and expects no more.
 * It then checks that stopping twice faults, and that a binding without the InternalEndpoints
 * policy refuses the local listener.
 */
package com.ibm.mds.sms.ctrl;

import static com.ibm.mds.sms.ctrl.TestSupport.assertFault;
import static com.ibm.mds.sms.ctrl.TestSupport.context;
import static com.ibm.mds.sms.ctrl.TestSupport.newNumber;
import static com.ibm.mds.sms.ctrl.TestSupport.sendText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import javax.xml.rpc.server.ServletEndpointContext;

import org.junit.Test;

public class SmsNotificationManagerBindingImplTest {
	@Test
	public void notifiesMatchingMessagesUntilStopped() throws Exception {
		String number = newNumber();
		// Built from the unique number so that runs do not share a correlator, e.g. "tel:42" gives
		// "ctel:42".
		String correlator = "c" + number;
		SmsNotificationManagerBindingImpl binding = new SmsNotificationManagerBindingImpl();
		binding.init(context("true", "true"));
		try (TestSupport.Listener listener = new TestSupport.Listener()) {
			binding.startSmsNotification(listener.reference(correlator), URI.create(number),
					"hello");
			// Same correlator with different criteria, so the duplicate fault names the
			// correlator.
			assertFault(() -> {
				binding.startSmsNotification(listener.reference(correlator), URI.create(number), "");
				return null;
			}, "SVC0005", correlator, "correlator");
			// Only this text is expected to notify, so the test relies on "hello" matching "Hello
			// there" regardless of case and not matching "bye".
			sendText("Hello there", number);
			sendText("bye", number);
			// Checked straight after sending with no wait, so the notification must have been
			// posted before sendText returns.
			assertEquals(1, listener.requests.size());
			assertTrue(listener.requests.get(0).contains("notifySmsReception"));
			assertTrue(listener.requests.get(0).contains(">" + correlator + "<"));
			assertTrue(listener.requests.get(0).contains(">Hello there<"));
			binding.stopSmsNotification(correlator);
			sendText("hello again", number);
			assertEquals(1, listener.requests.size());
		}
		// The correlator is already stopped, so a second stop faults as an unknown correlator.
		assertFault(() -> {
			binding.stopSmsNotification(correlator);
			return null;
		}, "SVC0002", "correlator");
		SmsNotificationManagerBindingImpl internal = new SmsNotificationManagerBindingImpl();
		ServletEndpointContext context = context("true", "true");
		context.getMessageContext().removeProperty("service.config.InternalEndpoints");
		internal.init(context);
		try (TestSupport.Listener listener = new TestSupport.Listener()) {
			assertFault(() -> {
				internal.startSmsNotification(listener.reference(correlator), URI.create(number), "");
				return null;
			}, "SVC0002", "endpoint");
		}
	}
}
