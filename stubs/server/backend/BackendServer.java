// Stand-in for the publishing SDK's back end: serves the configuration (/configuration/) and the
// app shelf pages (/appshelf/) over HTTPS on 127.0.0.1, from a data folder named by the caller:
//   <dataDir>/configuration/<bundleId>.json   a JSON object; answered as its non-object top-level keys
//                                             plus the sections named in the comma-separated `type`
//   <dataDir>/appshelf/<appShelfId>/index.html
// Anything else is 404. JDK only (runs inside Robolectric tests and by itself):
//   java backend.BackendServer <dataDir> [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
	private static final char[] PASSWORD = "changeit".toCharArray();

	private final File dataDir;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private HttpsServer server;
	private ExecutorService executor;

	public BackendServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts HTTPS on 127.0.0.1; port 0 picks a free port. Returns the bound port. */
	public synchronized int start(int port) {
		try {
			SSLContext ssl = SSLContext.getInstance("TLS");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = openKeyStore()) {
				ks.load(in, PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD);
			ssl.init(kmf.getKeyManagers(), null, null);
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/", this::handle);
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "BackendServer");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(executor);
			server.start();
			return server.getAddress().getPort();
		} catch (Exception e) {
			throw new IllegalStateException("BackendServer could not start", e);
		}
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** Request URIs (path and query) received so far, in order. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	// Key store: system property backend.keystore, else localhost.p12 on the class path or beside the
	// compiled class (or its source folder), else stubs/server/localhost.p12 under the working directory.
	private static InputStream openKeyStore() throws IOException {
		String prop = System.getProperty("backend.keystore");
		if (prop != null) return new FileInputStream(prop);
		InputStream res = BackendServer.class.getResourceAsStream("/localhost.p12");
		if (res != null) return res;
		try {
			URL loc = BackendServer.class.getProtectionDomain().getCodeSource().getLocation();
			File f = new File(loc.toURI());
			for (File dir = f.isDirectory() ? f : f.getParentFile(); dir != null; dir = dir.getParentFile()) {
				for (String name : new String[] {"localhost.p12", "stubs/server/localhost.p12"}) {
					File k = new File(dir, name);
					if (k.isFile()) return new FileInputStream(k);
				}
			}
		} catch (URISyntaxException | RuntimeException ignored) {
			// no usable code source: fall through
		}
		return new FileInputStream("stubs/server/localhost.p12");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String uri = ex.getRequestURI().getRawPath()
					+ (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : "");
			requests.add(uri);
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			String path = ex.getRequestURI().getPath();
			if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 404, null, null);
			} else if (path.equals("/configuration/") || path.equals("/configuration")) {
				configuration(ex, q);
			} else if (path.equals("/appshelf/") || path.equals("/appshelf")) {
				appShelf(ex, q);
			} else {
				send(ex, 404, null, null);
			}
		} catch (RuntimeException e) {
			send(ex, 500, null, null);
		} finally {
			ex.close();
		}
	}

	private void configuration(HttpExchange ex, Map<String, String> q) throws IOException {
		String bundleId = q.get("bundleId");
		File f = bundleId == null || bundleId.isEmpty() || bundleId.contains("/") || bundleId.startsWith(".")
				? null : new File(new File(dataDir, "configuration"), bundleId + ".json");
		if (f == null || !f.isFile()) {
			send(ex, 404, null, null);
			return;
		}
		String stored = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		Map<String, String> members = Json.members(stored);
		List<String> types = Arrays.asList(q.getOrDefault("type", "").split(","));
		StringBuilder out = new StringBuilder("{");
		for (Map.Entry<String, String> m : members.entrySet()) {
			boolean isObject = m.getValue().startsWith("{");
			String key = Json.unquote(m.getKey());
			if (!isObject || types.contains(key)) {
				if (out.length() > 1) out.append(',');
				out.append(m.getKey()).append(':').append(m.getValue());
			}
		}
		out.append('}');
		send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void appShelf(HttpExchange ex, Map<String, String> q) throws IOException {
		String id = q.get("appShelfId");
		File f = id == null || !id.matches("[A-Za-z0-9_-]+")
				? null : new File(new File(new File(dataDir, "appshelf"), id), "index.html");
		if (f == null || !f.isFile()) {
			send(ex, 404, null, null);
			return;
		}
		send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (body == null) body = (code == 404 ? "Not Found" : "Error").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type != null ? type : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
			q.putIfAbsent(k, v);
		}
		return q;
	}

	/** Minimal JSON scanner: splits an object into members as raw text (quoted key → raw value). */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Map<String, String> members(String text) {
			Json p = new Json(text);
			Map<String, String> out = new LinkedHashMap<>();
			p.ws();
			p.expect('{');
			p.ws();
			if (p.peek() == '}') return out;
			while (true) {
				p.ws();
				int k = p.i;
				p.string();
				String key = text.substring(k, p.i);
				p.ws();
				p.expect(':');
				p.ws();
				int v = p.i;
				p.value();
				out.put(key, text.substring(v, p.i));
				p.ws();
				if (p.peek() == ',') { p.i++; continue; }
				p.expect('}');
				return out;
			}
		}

		/** Decodes a quoted JSON string (as found by the scanner). */
		static String unquote(String quoted) {
			StringBuilder b = new StringBuilder();
			for (int j = 1; j < quoted.length() - 1; j++) {
				char c = quoted.charAt(j);
				if (c != '\\') { b.append(c); continue; }
				c = quoted.charAt(++j);
				switch (c) {
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'n': b.append('\n'); break;
					case 'r': b.append('\r'); break;
					case 't': b.append('\t'); break;
					case 'u': b.append((char) Integer.parseInt(quoted.substring(j + 1, j + 5), 16)); j += 4; break;
					default: b.append(c);
				}
			}
			return b.toString();
		}

		private char peek() {
			if (i >= s.length()) throw new IllegalArgumentException("JSON ends early");
			return s.charAt(i);
		}

		private void expect(char c) {
			if (peek() != c) throw new IllegalArgumentException("JSON: expected '" + c + "' at " + i);
			i++;
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		private void value() {
			char c = peek();
			if (c == '"') string();
			else if (c == '{' || c == '[') container(c == '{' ? '}' : ']');
			else {
				int start = i;
				while (i < s.length() && "+-.0123456789eEtruefalsn".indexOf(s.charAt(i)) >= 0) i++;
				if (i == start) throw new IllegalArgumentException("JSON: bad value at " + i);
			}
		}

		private void string() {
			expect('"');
			while (peek() != '"') i += peek() == '\\' ? 2 : 1;
			i++;
		}

		private void container(char close) {
			i++;
			ws();
			if (peek() == close) { i++; return; }
			while (true) {
				ws();
				if (close == '}') {
					string();
					ws();
					expect(':');
					ws();
				}
				value();
				ws();
				if (peek() == ',') { i++; continue; }
				expect(close);
				return;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java backend.BackendServer <dataDir> [port]");
			System.exit(2);
		}
		BackendServer s = new BackendServer(new File(args[0]));
		int port = s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("BackendServer listening on https://localhost:" + port);
		Thread.currentThread().join();
	}
}
