package com.ai.t.network;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the network library the ad SDK was built on, which cannot be had: a small working
 * replacement. Each request really goes out (HttpURLConnection, body as JSON) on the queue's own
 * thread, is tried again up to its retry count, and its response, read as its response class
 * (else as text), goes to the interceptor and, when the interceptor returns false, to the
 * listener. Errors take the same way.
 */
public class RequestQueue {

	private static RequestQueue instance;
	private static final Gson GSON = new Gson();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized RequestQueue getInstance() {
		if (instance == null) {
			instance = new RequestQueue();
		}
		return instance;
	}

	public static synchronized void shutdown() {
		if (instance != null) {
			instance.executor.shutdown();
			instance = null;
		}
	}

	public void add(final Request request) {
		executor.execute(() -> send(request));
	}

	@SuppressWarnings("unchecked")
	private void send(Request request) {
		String failure = null;
		for (int attempt = 0; attempt <= request.retryCount; attempt++) {
			try {
				String text = exchange(request);
				Object body = request.responseClass == null ? text : GSON.fromJson(text, request.responseClass);
				Response response = new Response(request, body);
				if (request.interceptor == null || !request.interceptor.onResponse(response)) {
					if (request.listener != null) {
						request.listener.onResponse(response);
					}
				}
				return;
			} catch (IOException | RuntimeException e) {
				failure = e.toString();
			}
		}
		NetworkError error = new NetworkError(request, failure);
		if (request.interceptor == null || !request.interceptor.onError(error)) {
			if (request.listener != null) {
				request.listener.onError(error);
			}
		}
	}

	private static String exchange(Request request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getTarget()).openConnection();
		try {
			connection.setRequestMethod(request.method);
			for (Map.Entry<String, String> header : request.headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (request.body != null) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(GSON.toJson(request.body).getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = connection.getResponseCode();
			if (status >= 300) {
				throw new IOException("HTTP " + status);
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					bytes.write(buffer, 0, n);
				}
				return bytes.toString("UTF-8");
			}
		} finally {
			connection.disconnect();
		}
	}
}
