package com.ai.t.network;

/**
 * Part of the stand-in for the network library the ad SDK was built on (see RequestQueue): a
 * request's answer, its body read as the request's response class.
 */
public class Response<T> {
	private final Request request;
	private final T body;

	Response(Request request, T body) {
		this.request = request;
		this.body = body;
	}

	public Request getRequest() {
		return request;
	}

	public T getBody() {
		return body;
	}
}
