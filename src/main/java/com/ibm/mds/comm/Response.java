package com.ibm.mds.comm;

/**
 * The result of an operation of the lower layer: one object, or an array of them.
 */
public class Response {
	private final Object response;
	private final Object[] responses;

	public Response(Object result) {
		responses = result instanceof Object[] ? (Object[]) result : null;
		response = responses == null ? result : null;
	}

	public Object getResponse() {
		return response;
	}

	public Object[] getResponses() {
		return responses;
	}
}
