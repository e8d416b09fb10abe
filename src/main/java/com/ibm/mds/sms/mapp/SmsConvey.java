/*
 * Reads and removes SMS data in the database reached through CountryCodeMBean: the delivery
 * statuses written per request and the received messages queued per registration. Each public
 * operation takes its arguments as an Object[], so CommonLayer's process can call it by
 * reflection. Each opens its own connection through connect and runs its statements through query
 * and update, which bind every value as a string through prepare.
 */
package com.ibm.mds.sms.mapp;

import com.ibm.mds.comm.CommonLayer;
import com.ibm.mds.comm.support.CountryCodeMBean;
import com.ibm.soa.parlayx21.common.ServiceException;
import com.ibm.soa.parlayx21.sms.DeliveryInformation;
import com.ibm.soa.parlayx21.sms.DeliveryStatus;
import com.ibm.soa.parlayx21.sms.SmsMessage;

import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The lower layer's store of the SMS services: the delivery statuses of the sent messages and
 * the received messages, in the database.
 */
public class SmsConvey extends CommonLayer {
	public DeliveryInformation[] getSmsDeliveryStatus(Object[] parameters)
			throws SQLException, ServiceException {
		List<String[]> rows;
		try (Connection connection = connect()) {
			rows = query(connection, "SELECT ADDRESS, STATUS FROM SMS_DELIVERY_STATUS"
					+ " WHERE REQUEST_ID = ? ORDER BY ID", (String) parameters[0]);
		}
		// No rows means nothing was stored under the identifier; this is reported as SVC0002
		// naming requestIdentifier.
		if (rows.isEmpty()) {
			throw createServiceException("SVC0002", new String[] { "requestIdentifier" });
		}
		DeliveryInformation[] result = new DeliveryInformation[rows.size()];
		for (int i = 0; i < result.length; i++) {
			// The stored status text is the enum name that SmsMmmOffloader writes, so valueOf maps
			// it back.
			result[i] = new DeliveryInformation(URI.create(rows.get(i)[0]),
					DeliveryStatus.valueOf(rows.get(i)[1]));
		}
		return result;
	}

	/**
	 * Returns the messages stored for the registration, each once: they are removed.
	 */
	public SmsMessage[] getReceivedSms(Object[] parameters)
			throws SQLException, ServiceException {
		String registrationIdentifier = (String) parameters[0];
		try (Connection connection = connect()) {
			// Makes the registration check, the locked read and the deletes one transaction, which
			// the commit makes visible together.
			connection.setAutoCommit(false);
			if (query(connection, "SELECT 1 FROM SMS_REGISTRATION WHERE REGISTRATION_ID = ?",
					registrationIdentifier).isEmpty()) {
				throw createServiceException("SVC0002",
						new String[] { "registrationIdentifier" });
			}
			// FOR UPDATE locks the selected rows until the commit, so a concurrent caller waits
			// rather than reading the same messages.
			List<String[]> rows = query(connection, "SELECT ID, MESSAGE, SENDER,"
					+ " ACTIVATION_NUMBER FROM SMS_RECEIVED WHERE REGISTRATION_ID = ?"
					+ " ORDER BY ID FOR UPDATE", registrationIdentifier);
			SmsMessage[] result = new SmsMessage[rows.size()];
			for (int i = 0; i < result.length; i++) {
				String[] row = rows.get(i);
				// Each row is deleted by its ID as it is turned into a message.
				update(connection, "DELETE FROM SMS_RECEIVED WHERE ID = ?", row[0]);
				result[i] = new SmsMessage(row[1], URI.create(row[2]), URI.create(row[3]));
			}
			connection.commit();
			return result;
		}
	}

	protected static Connection connect() throws SQLException {
		return CountryCodeMBean.getInstance().getConnection();
	}

	protected static List<String[]> query(Connection connection, String sql, String... values)
			throws SQLException {
		try (PreparedStatement statement = prepare(connection, sql, values);
				ResultSet rows = statement.executeQuery()) {
			List<String[]> result = new ArrayList<>();
			while (rows.next()) {
				// Every column is read as a string, whatever its SQL type; the column count comes
				// from the result set's metadata.
				String[] row = new String[rows.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rows.getString(i + 1);
				}
				result.add(row);
			}
			return result;
		}
	}

	protected static int update(Connection connection, String sql, String... values)
			throws SQLException {
		try (PreparedStatement statement = prepare(connection, sql, values)) {
			return statement.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, String[] values)
			throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		// Values bind to placeholders 1, 2, ... in order, so the caller passes exactly one value
		// per ?.
		for (int i = 0; i < values.length; i++) {
			statement.setString(i + 1, values[i]);
		}
		return statement;
	}
}
