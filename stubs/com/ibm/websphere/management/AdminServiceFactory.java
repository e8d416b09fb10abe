/*
 * Stand-in for the application server's administration service factory (the original container
 * is not available). The local server is named after this machine's host name.
 */
package com.ibm.websphere.management;

import java.net.InetAddress;

import javax.management.ObjectName;

public class AdminServiceFactory {
	public static AdminService getAdminService() {
		return () -> {
			try {
				return new ObjectName("server", "name", InetAddress.getLocalHost().getHostName());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
	}
}
