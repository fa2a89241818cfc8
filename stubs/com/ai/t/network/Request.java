package com.ai.t.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the network library the ad SDK was built on (see RequestQueue): one
 * HTTP request. Its target is the URL when one is set, else the base URL + "/" + the path.
 */
public class Request {
	final String method;
	final String path;
	final String url;
	final Class<?> responseClass;
	final int requestType;
	final int retryCount;
	final Map<String, String> headers;
	final Object body;
	final RequestListener listener;
	RequestListener interceptor;
	private String baseUrl;

	private Request(Builder builder) {
		method = builder.method;
		path = builder.path;
		url = builder.url;
		responseClass = builder.responseClass;
		requestType = builder.requestType;
		retryCount = builder.retryCount;
		headers = builder.headers;
		body = builder.body;
		listener = builder.listener;
	}

	public void setInterceptor(RequestListener interceptor) {
		this.interceptor = interceptor;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public int getRequestType() {
		return requestType;
	}

	String getTarget() {
		return url != null ? url : baseUrl + "/" + path;
	}

	public static class Builder {
		private String method = "GET";
		private String path;
		private String url;
		private Class<?> responseClass;
		private int requestType;
		private int retryCount;
		private final Map<String, String> headers = new LinkedHashMap<>();
		private Object body;
		private RequestListener listener;

		public Builder setMethod(String method) {
			this.method = method;
			return this;
		}

		public Builder setPath(String path) {
			this.path = path;
			return this;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setResponseClass(Class<?> responseClass) {
			this.responseClass = responseClass;
			return this;
		}

		public Builder setRequestType(int requestType) {
			this.requestType = requestType;
			return this;
		}

		public Builder setRetryCount(int retryCount) {
			this.retryCount = retryCount;
			return this;
		}

		public Builder addHeader(String name, String value) {
			headers.put(name, value);
			return this;
		}

		public Builder setBody(Object body) {
			this.body = body;
			return this;
		}

		public Builder setListener(RequestListener listener) {
			this.listener = listener;
			return this;
		}

		public Request build() {
			return new Request(this);
		}
	}
}
