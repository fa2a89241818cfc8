package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad servers the SDKs talk to: one small HTTP server on loopback. A request's
 * path names a file in the folder it serves (the query is ignored); in its text files (those
 * without a NUL byte) every "{{server}}" becomes this server's URL. Other paths get 200 with an
 * empty body. A request without a "uid" cookie is given one, as an ad server names its users.
 * Each request is printed and kept in requests().
 */
public class AdServer {

	/** One request as the server saw it. */
	public static class Hit {
		public final String method;
		public final String uri;
		public final String cookie;
		public final String userAgent;
		public final String body;

		Hit(String method, String uri, String cookie, String userAgent, String body) {
			this.method = method;
			this.uri = uri;
			this.cookie = cookie;
			this.userAgent = userAgent;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + uri + (cookie == null ? "" : " [Cookie: " + cookie + "]") + (body.isEmpty() ? "" : " " + body);
		}
	}

	private final File folder;
	private final HttpServer server;
	private final List<Hit> requests = new CopyOnWriteArrayList<>();

	public AdServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public List<Hit> requests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		Hit hit = new Hit(exchange.getRequestMethod(), exchange.getRequestURI().toString(), cookie,
				exchange.getRequestHeaders().getFirst("User-Agent"),
				new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		requests.add(hit);
		System.out.println("[ad server] " + hit);

		byte[] body = new byte[0];
		File file = new File(folder, exchange.getRequestURI().getPath());
		if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
			body = Files.readAllBytes(file.toPath());
			if (new String(body, StandardCharsets.ISO_8859_1).indexOf('\0') < 0) {
				body = new String(body, StandardCharsets.UTF_8).replace("{{server}}", url()).getBytes(StandardCharsets.UTF_8);
			}
		}
		if (cookie == null || !cookie.matches("(.*;)?\\s*uid=.*")) {
			exchange.getResponseHeaders().add("Set-Cookie", "uid=" + requests.size() + "; Path=/");
		}
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
