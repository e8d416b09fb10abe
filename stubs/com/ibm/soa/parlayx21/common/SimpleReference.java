/*
 * Stand-in for the Parlay X 2.1 type library (not available here): the reference to a client's
 * notification endpoint, as an Axis bean.
 */
package com.ibm.soa.parlayx21.common;

import java.net.URI;

public class SimpleReference {
	private URI endpoint;
	private String interfaceName;
	private String correlator;

	public URI getEndpoint() { return endpoint; }
	public void setEndpoint(URI endpoint) { this.endpoint = endpoint; }
	public String getInterfaceName() { return interfaceName; }
	public void setInterfaceName(String interfaceName) { this.interfaceName = interfaceName; }
	public String getCorrelator() { return correlator; }
	public void setCorrelator(String correlator) { this.correlator = correlator; }
}
