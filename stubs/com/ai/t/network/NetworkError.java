package com.ai.t.network;

/**
 * Part of the stand-in for the network library the ad SDK was built on (see RequestQueue): a
 * request that failed on every try.
 */
public class NetworkError {
	private final Request request;
	private final String message;

	NetworkError(Request request, String message) {
		this.request = request;
		this.message = message;
	}

	public Request getRequest() {
		return request;
	}

	@Override
	public String toString() {
		return "NetworkError{" + request.getTarget() + ": " + message + "}";
	}
}
