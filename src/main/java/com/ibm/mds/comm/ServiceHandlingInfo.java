package com.ibm.mds.comm;

import com.ibm.soa.parlayx21.common.PolicyException;
import com.ibm.soa.parlayx21.common.ServiceException;

/**
 * How the common layer handled an operation: its response, or the exception it failed with.
 */
public class ServiceHandlingInfo {
	private final Response response;
	private final Exception failure;

	public ServiceHandlingInfo(Response response, Exception failure) {
		this.response = response;
		this.failure = failure;
	}

	public boolean isSuccess() {
		return failure == null;
	}

	public Response getResponse() {
		return response;
	}

	public void handleFailure() throws ServiceException, PolicyException {
		if (failure instanceof PolicyException) {
			throw (PolicyException) failure;
		}
		throw (ServiceException) failure;
	}
}
