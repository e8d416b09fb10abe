/*
 * Sends messages through a Parlay gateway and manages SMS notifications, keeping both in the
 * database through SmsConvey's query and update. sendSms checks the alias limits, sends to each
 * address with optional retries, stores one delivery status per address under a fresh request
 * identifier, and may post a delivery receipt. startSmsNotification stores a notification and
 * connects the gateway with messageReceived as handler; stopSmsNotification deletes the
 * notification. messageReceived queues an incoming message for matching registrations and posts it
 * to matching notifications. Both kinds of post go through notify, a SOAP call whose failures are
 * only logged.
 */
package com.ibm.mds.sms.mapp.parlay;

import com.ibm.mds.comm.NetworkConfigInfo;
import com.ibm.mds.sms.comm.RequestInformation;
import com.ibm.mds.sms.mapp.SmsConvey;
import com.ibm.soa.parlayx21.common.ChargingInformation;
import com.ibm.soa.parlayx21.common.PolicyException;
import com.ibm.soa.parlayx21.common.ServiceException;
import com.ibm.soa.parlayx21.common.SimpleReference;
import com.ibm.soa.parlayx21.sms.DeliveryInformation;
import com.ibm.soa.parlayx21.sms.DeliveryStatus;
import com.ibm.soa.parlayx21.sms.SmsMessage;

import java.net.URI;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.encoding.ser.SimpleDeserializerFactory;
import org.apache.axis.encoding.ser.SimpleSerializerFactory;

import parlay.gateway.ParlayGateway;

/**
 * The lower layer of the SMS services on a Parlay network, reached by its Parlay service name:
 * sends messages and keeps their delivery statuses, keeps the SMS notifications, and takes the
 * incoming messages for the notifications and registrations of their activation number.
 */
public class SmsMmmOffloader extends SmsConvey {
	/**
	 * Namespace of the SMS data types that notify maps to Java classes; NOTIFICATION is the
	 * namespace of the client's notification operations.
	 */
	private static final String SMS_TYPES = "http://www.csapi.org/schema/parlayx/sms/v2_2";
	private static final String NOTIFICATION = "http://www.csapi.org/wsdl/parlayx/sms/notification/v2_2/interface";

	/**
	 * parameters holds, in order: sender name, charging, message, receipt reference, alias map,
	 * virtual number and RequestInformation.
	 */
	public String sendSms(URI[] addresses, Object[] parameters)
			throws SQLException, InterruptedException, ServiceException, PolicyException {
		String senderName = (String) parameters[0];
		ChargingInformation charging = (ChargingInformation) parameters[1];
		String message = (String) parameters[2];
		SimpleReference receiptRequest = (SimpleReference) parameters[3];
		// Only the first entry of the alias map's "default" array supplies the limits.
		NetworkConfigInfo config = ((NetworkConfigInfo[]) ((Map<?, ?>) parameters[4])
				.get("default"))[0];
		String virtualNumber = (String) parameters[5];
		RequestInformation request = (RequestInformation) parameters[6];
		// With a target limit of 10, for example, eleven addresses fail with POL0003 before
		// anything is sent.
		if (addresses.length > config.getMaxTargetsSize()) {
			throw createPolicyException("POL0003", new String[] { "addresses" });
		}
		// Length counts chars: a limit of 160 refuses a 161-character message with SVC0280 naming
		// 160.
		if (message.length() > config.getMaxMessageSize()) {
			throw createServiceException("SVC0280",
					new String[] { config.getMaxMessageSize().toString() });
		}
		// One fresh identifier groups the status rows of all addresses in this call and is what
		// the caller receives.
		String requestIdentifier = UUID.randomUUID().toString();
		ParlayGateway gateway = ParlayGateway.connect(request.parlayServiceName,
				this::messageReceived);
		// With autoRetry and a retryCount of 2, each address gets up to 3 tries; without autoRetry
		// it gets one.
		int attempts = request.autoRetry ? 1 + request.retryCount : 1;
		try (Connection connection = connect()) {
			for (URI address : addresses) {
				String messageId = null;
				// Stops at the first try that returns a message id, where null means the gateway
				// refused. The delay, in milliseconds, comes before every try except the first.
				for (int attempt = 0; messageId == null && attempt < attempts; attempt++) {
					if (attempt > 0) {
						Thread.sleep(request.retryDelay);
					}
					messageId = gateway.sendSms(virtualNumber, address.toString(), senderName,
							charging == null ? null : charging.getDescription(), message);
				}
				// Accepted, the message is delivered to the network; with ConfirmDelivery the
				// network's delivery report tells whether it reached the terminal.
				DeliveryStatus status = messageId == null ? DeliveryStatus.DeliveryImpossible
						: request.confirmDelivery && gateway.isDelivered(messageId)
								? DeliveryStatus.DeliveredToTerminal
								: DeliveryStatus.DeliveredToNetwork;
				// Every address is stored, refused ones included, so getSmsDeliveryStatus reports
				// each address in send order.
				update(connection, "INSERT INTO SMS_DELIVERY_STATUS (REQUEST_ID, ADDRESS, STATUS)"
						+ " VALUES (?, ?, ?)", requestIdentifier, address.toString(), status.name());
				// A receipt is posted only for an address confirmed at the terminal, and only when
				// the request asked for one.
				if (status == DeliveryStatus.DeliveredToTerminal && receiptRequest != null) {
					notify(receiptRequest.getEndpoint().toString(), receiptRequest.getCorrelator(),
							"notifySmsDeliveryReceipt", "deliveryStatus",
							new DeliveryInformation(address, status));
				}
			}
		}
		return requestIdentifier;
	}

	/**
	 * Parameters: reference, criteria, alias map, Parlay service name.
	 */
	public void startSmsNotification(URI smsServiceActivationNumber, Object[] parameters)
			throws SQLException, ServiceException {
		SimpleReference reference = (SimpleReference) parameters[0];
		try (Connection connection = connect()) {
			// A correlator that is already stored fails with SVC0005, so each correlator names at
			// most one notification.
			if (!query(connection, "SELECT 1 FROM SMS_NOTIFICATION WHERE CORRELATOR = ?",
					reference.getCorrelator()).isEmpty()) {
				throw createServiceException("SVC0005",
						new String[] { reference.getCorrelator(), "correlator" });
			}
			update(connection, "INSERT INTO SMS_NOTIFICATION (CORRELATOR, ACTIVATION_NUMBER,"
					+ " CRITERIA, ENDPOINT, INTERFACE_NAME) VALUES (?, ?, ?, ?, ?)",
					reference.getCorrelator(), smsServiceActivationNumber.toString(),
					(String) parameters[1], reference.getEndpoint().toString(),
					reference.getInterfaceName());
		}
		// Connects the gateway named by the fourth parameter, with messageReceived as handler,
		// once the notification row is stored.
		ParlayGateway.connect((String) parameters[3], this::messageReceived);
	}

	/**
	 * Parameters: correlator, network configuration, Parlay service name.
	 */
	public void stopSmsNotification(Object[] parameters) throws SQLException, ServiceException {
		try (Connection connection = connect()) {
			// Zero deleted rows means no such correlator, which is reported as SVC0002.
			if (update(connection, "DELETE FROM SMS_NOTIFICATION WHERE CORRELATOR = ?",
					(String) parameters[0]) == 0) {
				throw createServiceException("SVC0002", new String[] { "correlator" });
			}
		}
	}

	/**
	 * Takes a message from the network: stores it for each registration, and notifies each
	 * notification, of its activation number whose criteria is empty or the message's first
	 * word, in any case.
	 */
	private void messageReceived(String source, String destination, String text) {
		// Holds the destination and the message's first word; for example, "  music please" gives
		// "music".
		String[] values = { destination, text.trim().split("\\s+", 2)[0] };
		// Both statements append this clause, so registrations and notifications are matched by
		// the same rule, with these two values bound last.
		String matching = " WHERE ACTIVATION_NUMBER = ? AND (CRITERIA = '' OR UPPER(CRITERIA) = UPPER(?))";
		List<String[]> notifications;
		try (Connection connection = connect()) {
			// One row is copied per matching registration, so each registration gets its own copy
			// in the queue. text and source bind before the two matching values.
			update(connection, "INSERT INTO SMS_RECEIVED (REGISTRATION_ID, MESSAGE, SENDER,"
					+ " ACTIVATION_NUMBER) SELECT REGISTRATION_ID, ?, ?, ACTIVATION_NUMBER"
					+ " FROM SMS_REGISTRATION" + matching, text, source, values[0], values[1]);
			notifications = query(connection,
					"SELECT ENDPOINT, CORRELATOR FROM SMS_NOTIFICATION" + matching, values);
		} catch (SQLException e) {
			// On a database failure nothing is notified; the loss is only logged, and the handler
			// does not throw.
			error("messageReceived", "The message to " + destination + " is lost: " + e);
			return;
		}
		// Notifications are posted after the connection is closed, one SOAP call each.
		for (String[] notification : notifications) {
			notify(notification[0], notification[1], "notifySmsReception", "message",
					new SmsMessage(text, URI.create(source), URI.create(destination)));
		}
	}

	/**
	 * Sends a notification to a client's endpoint: operation(correlator, part).
	 */
	private void notify(String endpoint, String correlator, String operation, String partName,
			Object part) {
		try {
			// A fresh Axis Call is built for each notification, so nothing is kept between calls.
			Call call = (Call) new Service().createCall();
			call.setTargetEndpointAddress(endpoint);
			call.setTimeout(ENDPOINT_TIMEOUT);
			call.setOperationName(new QName(NOTIFICATION, operation));
			// Maps SmsMessage and DeliveryInformation as beans named by their simple names in
			// SMS_TYPES, DeliveryStatus as an enum and URI as xsd:anyURI, so either kind of part
			// can be serialized.
			for (Class<?> type : new Class<?>[] { SmsMessage.class, DeliveryInformation.class }) {
				QName name = new QName(SMS_TYPES, type.getSimpleName());
				call.registerTypeMapping(type, name, new BeanSerializerFactory(type, name),
						new BeanDeserializerFactory(type, name));
			}
			QName status = new QName(SMS_TYPES, "DeliveryStatus");
			call.registerTypeMapping(DeliveryStatus.class, status,
					new EnumSerializerFactory(DeliveryStatus.class, status),
					new EnumDeserializerFactory(DeliveryStatus.class, status));
			call.registerTypeMapping(URI.class, Constants.XSD_ANYURI,
					new SimpleSerializerFactory(URI.class, Constants.XSD_ANYURI),
					new SimpleDeserializerFactory(URI.class, Constants.XSD_ANYURI));
			call.addParameter("correlator", Constants.XSD_STRING, ParameterMode.IN);
			// The part's XML type is named after its class, so part must be one of the two bean
			// classes registered above.
			call.addParameter(partName, new QName(SMS_TYPES, part.getClass().getSimpleName()),
					ParameterMode.IN);
			call.setReturnType(XMLType.AXIS_VOID);
			call.invoke(new Object[] { correlator, part });
		} catch (Exception e) {
			warning(operation, "The notification to " + endpoint + " may not have arrived: " + e);
		}
	}
}
