/*
 * Gives every service its shared plumbing: logging under each class's own name, alarm and usage
 * records on their own loggers, Parlay X faults whose text comes from a message bundle, a check of
 * client callback endpoints, and the hand-over of an operation to a convey object by reflection.
 * The three public process overloads pack their arguments into a parameter-type array and a
 * matching argument array. They pass both to the private process, which looks up the convey's
 * public method by the operation name and exactly those types. The ServiceHandlingInfo it returns
 * carries either a Response or the Parlay X exception that handleFailure later throws.
 */
package com.ibm.mds.comm;

import com.ibm.mds.comm.sp.MdsContext;
import com.ibm.soa.parlayx21.common.PolicyException;
import com.ibm.soa.parlayx21.common.ServiceException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.rpc.server.ServletEndpointContext;

/**
 * The common layer of the services: logging, fault alarms, usage records, the Parlay X
 * exceptions, and the hand-over of an operation to the lower layer's convey object.
 */
public class CommonLayer {
	/**
	 * Alarms and usage records go to these two named loggers, which all instances share, and not
	 * to the class's own logger.
	 */
	private static final Logger ALARMS = Logger.getLogger("com.ibm.mds.alarm");
	private static final Logger USAGE = Logger.getLogger("com.ibm.mds.usage");
	/**
	 * Loaded once, when the class is loaded; a missing bundle fails then with
	 * MissingResourceException, and a missing key fails later in text.
	 */
	private static final ResourceBundle MESSAGES = ResourceBundle
			.getBundle("com.ibm.mds.comm.messages");

	/** Milliseconds that a client's endpoint has to connect and to answer. */
	protected static final int ENDPOINT_TIMEOUT = 10000;

	/**
	 * Named after the runtime class, so a subclass such as SmsMmmOffloader logs under its own
	 * name; trace, warning and error also pass that name as the source class.
	 */
	private final Logger logger = Logger.getLogger(getClass().getName());

	protected void trace(String method, String message) {
		logger.logp(Level.FINE, getClass().getName(), method, message);
	}

	protected void entering(String method) {
		logger.entering(getClass().getName(), method);
	}

	protected void exiting(String method) {
		logger.exiting(getClass().getName(), method);
	}

	protected void warning(String method, String message) {
		logger.logp(Level.WARNING, getClass().getName(), method, message);
	}

	protected void error(String method, String message) {
		logger.logp(Level.SEVERE, getClass().getName(), method, message);
	}

	/**
	 * Logs the same global transaction id that writeUsageRecord writes, which ties the alarm and
	 * usage lines of one request together.
	 */
	protected void faultAlarm(String alarmId, String service, MdsContext context) {
		ALARMS.warning("Alarm " + alarmId + " from " + service + ", transaction "
				+ context.getGlobalTransactionID());
	}

	protected void faultAlarm(String alarmId, String service, String serverName,
			String transactionId) {
		ALARMS.warning("Alarm " + alarmId + " from " + service + " on server " + serverName
				+ ", transaction " + transactionId);
	}

	/**
	 * Both arrays are printed with Arrays.toString, for example [a, b]; a null array prints as
	 * null.
	 */
	protected void faultAlarm(String alarmId, String[] messageVariables,
			String[] logVariables, String service, MdsContext context) {
		ALARMS.warning("Alarm " + alarmId + " " + Arrays.toString(messageVariables) + " "
				+ Arrays.toString(logVariables) + " from " + service + ", transaction "
				+ context.getGlobalTransactionID());
	}

	/**
	 * The fault carries the message id, the filled-in text and the raw variables.
	 */
	protected ServiceException createServiceException(String messageId, String[] variables) {
		return new ServiceException(messageId, text(messageId, variables), variables);
	}

	protected PolicyException createPolicyException(String messageId, String[] variables) {
		return new PolicyException(messageId, text(messageId, variables), variables);
	}

	private static String text(String messageId, String[] variables) {
		String text = MESSAGES.getString(messageId);
		// Counts down, so that with ten or more variables %10 is replaced before %1, which would
		// otherwise rewrite its first two characters. For example, "%1 of %2" with {"3", "5"}
		// becomes "3 of 5". variables must not be null.
		for (int i = variables.length; i > 0; i--) {
			text = text.replace("%" + i, variables[i - 1]);
		}
		return text;
	}

	protected void writeUsageRecord(String service, String operation, int returnCode,
			MdsContext context, Map<?, ?> data) {
		writeUsageRecord(service, operation, returnCode, context.getGlobalTransactionID(), data);
	}

	protected void writeUsageRecord(String service, String operation, int returnCode,
			String transactionId, Map<?, ?> data) {
		USAGE.info("Usage " + service + " " + operation + " return code " + returnCode
				+ ", transaction " + transactionId + ": " + data);
	}

	/**
	 * Gives the context of the current request; a null endpoint context gives one without
	 * policies.
	 */
	protected MdsContext getMdsContext(ServletEndpointContext context) {
		// Each call builds a new MdsContext, which reuses the transaction id already stored in the
		// message context, so repeated calls within one request share the id.
		return new MdsContext(context == null ? null : context.getMessageContext());
	}

	/**
	 * Whether a client's endpoint may be called: an http or https URL whose host has only public
	 * addresses, or is named, alone or with its port, in the policy
	 * service.config.InternalEndpoints.
	 */
	protected boolean isPermittedEndpoint(String endpoint, MdsContext context) {
		try {
			// A malformed URL throws MalformedURLException, an IOException, so it yields false,
			// just as an unknown host does.
			URL url = new URL(endpoint);
			if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https")) {
				return false;
			}
			String policy = context.getPolicy("service.config.InternalEndpoints");
			String port = ":" + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
			// Entries are split on commas and whitespace. "hosta, hostb:8443" allows hosta on any
			// port and hostb only on 8443. A listed host skips the address check below.
			if (policy != null && Arrays.stream(policy.trim().split("[\\s,]+"))
					.anyMatch(p -> p.equals(url.getHost()) || p.equals(url.getHost() + port))) {
				return true;
			}
			// Every address the name resolves to must pass. One wildcard, loopback, link-local,
			// site-local, multicast or IPv6 unique local address (fc00::/7, found by masking the
			// first byte with 0xfe) refuses the whole endpoint.
			for (InetAddress address : InetAddress.getAllByName(url.getHost())) {
				if (address.isAnyLocalAddress() || address.isLoopbackAddress()
						|| address.isLinkLocalAddress() || address.isSiteLocalAddress()
						|| address.isMulticastAddress() || address instanceof Inet6Address
								&& (address.getAddress()[0] & 0xfe) == 0xfc) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	protected ServiceHandlingInfo process(ServletEndpointContext context, String service,
			String operation, Object[] parameters, Object convey) {
		// The types array must equal the convey method's declared parameters exactly, here a
		// single Object[], because getMethod does no widening.
		return process(service, operation, new Class<?>[] { Object[].class },
				new Object[] { parameters }, convey);
	}

	protected ServiceHandlingInfo process(ServletEndpointContext context, String service,
			String operation, URI[] addresses, Object[] parameters, Object convey) {
		// Matches convey methods declared as (URI[], Object[]), such as SmsMmmOffloader.sendSms.
		return process(service, operation, new Class<?>[] { URI[].class, Object[].class },
				new Object[] { addresses, parameters }, convey);
	}

	protected ServiceHandlingInfo process(ServletEndpointContext context, String service,
			String operation, URI address, Object[] parameters, Object convey) {
		return process(service, operation, new Class<?>[] { URI.class, Object[].class },
				new Object[] { address, parameters }, convey);
	}

	/**
	 * Runs the operation's method of the convey object. A Parlay X exception is kept to be
	 * thrown by handleFailure; any other failure becomes SVC0001.
	 */
	private ServiceHandlingInfo process(String service, String operation, Class<?>[] types,
			Object[] arguments, Object convey) {
		trace(operation, service + " hands " + operation + " to " + convey.getClass().getName());
		Throwable failure;
		try {
			// Only public methods, inherited ones included, are found. The result, which is null
			// for a void method, is wrapped in a Response.
			return new ServiceHandlingInfo(new Response(convey.getClass()
					.getMethod(operation, types).invoke(convey, arguments)), null);
		} catch (InvocationTargetException e) {
			// Unwraps the convey method's own exception, so a Parlay X fault it throws reaches the
			// caller unchanged.
			failure = e.getCause();
		} catch (ReflectiveOperationException e) {
			// A missing or inaccessible method is itself the failure and ends as SVC0001.
			failure = e;
		}
		if (failure instanceof ServiceException || failure instanceof PolicyException) {
			return new ServiceHandlingInfo(null, (Exception) failure);
		}
		// Only failures other than Parlay X faults are logged with their stack trace; they are
		// then reported as SVC0001 carrying the failure's toString.
		logger.log(Level.SEVERE, service + " " + operation + " failed", failure);
		return new ServiceHandlingInfo(null,
				createServiceException("SVC0001", new String[] { failure.toString() }));
	}
}
