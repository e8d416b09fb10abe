package com.ibm.mds.sms.comm;

/**
 * What the offloader is told of a send request: whether delivery is confirmed, the Parlay
 * service that carries it, and how a refused message is retried.
 */
public class RequestInformation {
	public final String transactionID;
	public final int requestKey;
	public final int attempts;
	public final boolean confirmDelivery;
	public final String parlayServiceName;
	public final boolean autoRetry;
	public final int retryCount;
	public final int retryDelay;

	public RequestInformation(String transactionID, int requestKey, int attempts,
			boolean confirmDelivery, String parlayServiceName, boolean autoRetry,
			int retryCount, int retryDelay) {
		this.transactionID = transactionID;
		this.requestKey = requestKey;
		this.attempts = attempts;
		this.confirmDelivery = confirmDelivery;
		this.parlayServiceName = parlayServiceName;
		this.autoRetry = autoRetry;
		this.retryCount = retryCount;
		this.retryDelay = retryDelay;
	}
}
