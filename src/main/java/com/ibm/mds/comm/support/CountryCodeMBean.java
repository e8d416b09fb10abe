package com.ibm.mds.comm.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Watches the database service, whose JDBC URL is DatabaseURL in the settings file
 * mds.properties.
 */
public class CountryCodeMBean {
	private static final CountryCodeMBean INSTANCE = new CountryCodeMBean();

	private final String databaseURL;

	private CountryCodeMBean() {
		Properties settings = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/mds.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		databaseURL = settings.getProperty("DatabaseURL");
	}

	public static CountryCodeMBean getInstance() {
		return INSTANCE;
	}

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(databaseURL);
	}

	/**
	 * @return true when the database answers, false when it cannot be reached
	 */
	public boolean checkDatabaseService() {
		try (Connection connection = getConnection()) {
			return connection.isValid(5);
		} catch (SQLException e) {
			return false;
		}
	}
}
