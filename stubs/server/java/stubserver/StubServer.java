// Stand-in for the app's backend server (the real one is not available here).
// Used by the tests and by the start command: a small HTTP server on 127.0.0.1 that
// answers the paths the app calls, computed from the data loaded from stubs/server/seed.json.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The stub server. Requests are dispatched by path only (the app's hosts are placeholders);
 * every area of the app registers its paths from its own class (AccountPaths, ...).
 * Handlers run one at a time under the lock of {@link Data}.
 */
public final class StubServer {

	/** One path's handler. */
	public interface Route {
		Reply answer(Request request) throws IOException;
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final Data data;
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private final Map<String, Route> prefixRoutes = new ConcurrentHashMap<String, Route>();

	private StubServer(HttpServer http, Data data) {
		this.http = http;
		this.data = data;
		this.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
	}

	/** Loads the seed and starts listening on 127.0.0.1:port (0 = any free port). */
	public static StubServer start(int port) throws IOException {
		Data data = Data.load(Data.seedPath());
		HttpServer http = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		StubServer server = new StubServer(http, data);
		AccountPaths.register(server);
		ContestPaths.register(server);
		CorePaths.register(server);
		SchedulePaths.register(server);
		ClassPaths.register(server);
		FindPaths.register(server);
		HomePaths.register(server);
		MessagePaths.register(server);
		UploadPaths.register(server);
		ReviewPaths.register(server);
		ProfilePaths.register(server);
		TextbookPaths.register(server);
		OlderScreenPaths.register(server);
		http.createContext("/", server::handle);
		http.setExecutor(server.executor);
		http.start();
		return server;
	}

	/** Adds the handler of one path ("/AppSvr/Login/"); a trailing slash does not matter. */
	public void route(String path, Route route) {
		routes.put(key(path), route);
	}

	/**
	 * Adds the handler of every path under a prefix ("/v1/" for "/v1/bucket/key"), used when no
	 * path matches exactly; the longest matching prefix wins.
	 */
	public void routePrefix(String prefix, Route route) {
		prefixRoutes.put(prefix, route);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public Data data() {
		return data;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	private static String key(String path) {
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	private Route prefixRoute(String path) {
		String best = null;
		for (String prefix : prefixRoutes.keySet()) {
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		return best == null ? null : prefixRoutes.get(best);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body;
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			}
			String path = exchange.getRequestURI().getPath();
			Route route = routes.get(key(path));
			if (route == null) {
				route = prefixRoute(path);
			}
			Reply reply;
			if (route == null) {
				// The app treats any status but 200 like a network error.
				reply = Reply.status(404, "no such path: " + path);
			} else {
				Request request = new Request(exchange.getRequestMethod(), path,
						exchange.getRequestURI().getRawQuery(),
						exchange.getRemoteAddress().getAddress().getHostAddress(), body);
				try {
					synchronized (data) {
						reply = route.answer(request);
					}
				} catch (RuntimeException | IOException e) {
					StringWriter trace = new StringWriter();
					e.printStackTrace(new PrintWriter(trace));
					System.err.println("stub server: " + path + " failed\n" + trace);
					reply = Reply.status(500, trace.toString());
				}
			}
			send(exchange, reply);
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, Reply reply) throws IOException {
		byte[] bytes = reply.body();
		exchange.getResponseHeaders().set("Content-Type", reply.contentType());
		exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	/** Starts the server on the port args[0] (default 0), prints its base URL and keeps running. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		StubServer server = start(port);
		System.out.println(server.baseUrl());
		System.out.flush();
		Thread.currentThread().join();
	}
}
