package com.ai.t.network;

/**
 * Part of the stand-in for the network library the ad SDK was built on (see RequestQueue).
 * Returning true from a call means the request's outcome was handled there.
 */
public interface RequestListener<T> {
	boolean onResponse(Response<T> response);

	boolean onError(NetworkError error);
}
