/*
 * Supplies what the container hands the bindings: an endpoint context carrying service policies, a
 * way to send text through a freshly initialised SendSmsBindingImpl, unique activation numbers and
 * a checker for Parlay X faults. Listener runs a local HTTP server on a free port that records
 * each POST body. Its reference(...) gives the bindings a SimpleReference pointing back at that
 * server. Close each Listener, as the test does with try-with-resources, so its server stops.
 */
package com.ibm.mds.sms.ctrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.soa.parlayx21.common.ParlayXFault;
import com.ibm.soa.parlayx21.common.SimpleReference;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.security.Principal;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.server.ServletEndpointContext;

/**
 * What the container hands the bindings, a client's notification endpoint, and fault checks.
 */
class TestSupport {
	/** An endpoint context whose message context holds these service policies. */
	static ServletEndpointContext context(String confirmDelivery, String chargingSupported) {
		MessageContext messageContext = new org.apache.axis.MessageContext(null);
		messageContext.setProperty("service.standard.VirtualNumber", "tel:5550100");
		messageContext.setProperty("service.config.ConfirmDelivery", confirmDelivery);
		messageContext.setProperty("service.standard.ChargingSupported", chargingSupported);
		messageContext.setProperty("service.config.InternalEndpoints", "127.0.0.1");
		// Only getMessageContext carries data; the other members return null or false.
		return new ServletEndpointContext() {
			public MessageContext getMessageContext() { return messageContext; }
			public Principal getUserPrincipal() { return null; }
			public HttpSession getHttpSession() { return null; }
			public ServletContext getServletContext() { return null; }
			public boolean isUserInRole(String role) { return false; }
		};
	}

	static SendSmsBindingImpl sendSms(String confirmDelivery, String chargingSupported)
			throws Exception {
		SendSmsBindingImpl binding = new SendSmsBindingImpl();
		binding.init(context(confirmDelivery, chargingSupported));
		return binding;
	}

	/**
	 * Each address goes through URI.create, so a malformed one throws IllegalArgumentException
	 * before anything is sent; every call uses a new binding with both policies "true" and sender
	 * name "test".
	 */
	static String sendText(String message, String... addresses) throws Exception {
		URI[] uris = new URI[addresses.length];
		for (int i = 0; i < uris.length; i++) {
			uris[i] = URI.create(addresses[i]);
		}
		return sendSms("true", "true").sendSms(uris, "test", null, message, null);
	}

	/** An activation number that no other test uses. */
	static String newNumber() {
		// Unique only while no two calls read the same nanoTime value, e.g. "tel:81234567890".
		return "tel:" + System.nanoTime();
	}

	/**
	 * The fail inside the try throws AssertionError, an Error rather than an Exception, so it
	 * escapes both catch blocks. Variables must match in length and order.
	 */
	static void assertFault(Callable<?> call, String messageId, String... variables) {
		try {
			call.call();
			fail("expected " + messageId);
		} catch (ParlayXFault e) {
			assertEquals(messageId, e.getMessageId());
			assertArrayEquals(variables, e.getVariables());
		} catch (Exception e) {
			// Any other exception fails the test with the cause attached.
			throw new AssertionError(e);
		}
	}

	/** A client's notification endpoint: it answers HEAD and keeps each SOAP request. */
	static class Listener implements AutoCloseable {
		/**
		 * Written on the server's handler thread and read by the test thread, hence a concurrent
		 * list.
		 */
		final List<String> requests = new CopyOnWriteArrayList<>();
		private final HttpServer server;

		Listener() throws Exception {
			// Port 0 lets the system pick a free port; backlog 0 uses the system default.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				if (exchange.getRequestMethod().equals("POST")) {
					requests.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				}
				// Length -1 sends 200 with no body, which answers HEAD and POST alike.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			});
			server.start();
		}

		SimpleReference reference(String correlator) {
			SimpleReference reference = new SimpleReference();
			// Uses the port actually bound, since it is chosen at start.
			reference.setEndpoint(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
			reference.setInterfaceName("SmsNotification");
			reference.setCorrelator(correlator);
			return reference;
		}

		public void close() {
			server.stop(0);
		}
	}
}
