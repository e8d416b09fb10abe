/*
 * Stand-in for the application server's administration service (the original container is not
 * available): only the local server's name is asked of it.
 */
package com.ibm.websphere.management;

import javax.management.ObjectName;

public interface AdminService {
	ObjectName getLocalServer();
}
