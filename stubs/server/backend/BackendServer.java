// Stand-in for the publishing SDK's back end: serves the configuration (/configuration/) and the
// app shelf pages (/appshelf/) over HTTPS on 127.0.0.1, from a data folder named by the caller:
//   <dataDir>/configuration/<bundleId>.json   a JSON object; answered as its non-object top-level keys
//                                             plus the sections named in the comma-separated `type`
//   <dataDir>/appshelf/<appShelfId>/index.html
// Anything else is 404. It runs inside the Robolectric tests and the example (org.json from
// android-all), with the key store stubs/server/localhost.p12 under the working directory.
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
	private static final char[] PASSWORD = "changeit".toCharArray();

	private final File dataDir;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private HttpsServer server;

	public BackendServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts HTTPS on 127.0.0.1; port 0 picks a free port. Returns the bound port. */
	public synchronized int start(int port) {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("stubs/server/localhost.p12")) {
				ks.load(in, PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/", this::handle);
			server.start();
			return server.getAddress().getPort();
		} catch (Exception e) {
			throw new IllegalStateException("BackendServer could not start", e);
		}
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Request URIs (path and query) received so far, in order. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String query = ex.getRequestURI().getRawQuery();
			requests.add(ex.getRequestURI().getRawPath() + (query != null ? "?" + query : ""));
			Map<String, String> q = parseQuery(query);
			String path = ex.getRequestURI().getPath();
			if (path.equals("/configuration/")) {
				File f = new File(new File(dataDir, "configuration"), q.get("bundleId") + ".json");
				if (f.isFile()) {
					send(ex, 200, configuration(f, Arrays.asList(q.getOrDefault("type", "").split(","))));
					return;
				}
			} else if (path.equals("/appshelf/")) {
				File f = new File(new File(new File(dataDir, "appshelf"), q.get("appShelfId")), "index.html");
				if (f.isFile()) {
					send(ex, 200, Files.readAllBytes(f.toPath()));
					return;
				}
			}
			send(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The stored object's non-object members, and the object members named in types. */
	private static byte[] configuration(File f, List<String> types) throws IOException {
		try {
			JSONObject stored = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			JSONObject out = new JSONObject();
			for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
				String key = keys.next();
				Object value = stored.get(key);
				if (!(value instanceof JSONObject) || types.contains(key)) {
					out.put(key, value);
				}
			}
			return out.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String part : raw.split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}
}
