package com.ibm.mds.sms.comm;

/**
 * What the offloader is told of a send request: whether delivery is confirmed, the Parlay
 * service that carries it, and how a refused message is retried. The transaction id, request key
 * and attempt count that the binding passes are not read: the offloader makes its own request
 * identifier.
 */
public class RequestInformation {
	public final boolean confirmDelivery;
	public final String parlayServiceName;
	public final boolean autoRetry;
	public final int retryCount;
	public final int retryDelay;

	public RequestInformation(String transactionID, int requestKey, int attempts,
			boolean confirmDelivery, String parlayServiceName, boolean autoRetry,
			int retryCount, int retryDelay) {
		this.confirmDelivery = confirmDelivery;
		this.parlayServiceName = parlayServiceName;
		this.autoRetry = autoRetry;
		this.retryCount = retryCount;
		this.retryDelay = retryDelay;
	}
}
