/*
 * Loads smsmmm.properties from the classpath into the single shared instance when the class is
 * first used, and serves each property by name as a string attribute.
 */
package com.ibm.mds.sms.mapp.parlay.mbean;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

/**
 * The settings of the SMS Parlay offloader. Its string attributes come from the settings file
 * smsmmm.properties.
 */
public class SmsMmmMBean {
	private static final SmsMmmMBean INSTANCE = new SmsMmmMBean();

	private final Properties attributes = new Properties();

	private SmsMmmMBean() {
		try (InputStream in = getClass().getResourceAsStream("/smsmmm.properties")) {
			attributes.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static SmsMmmMBean getInstance() {
		return INSTANCE;
	}

	public Object getAttribute(String name)
			throws AttributeNotFoundException, MBeanException, ReflectionException {
		String value = attributes.getProperty(name);
		// A name with no property fails with AttributeNotFoundException rather than returning
		// null, so every value returned is a non-null String.
		if (value == null) {
			throw new AttributeNotFoundException(name);
		}
		return value;
	}
}
