package stub.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardatra.content.BaseContent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the app's backend, which can't be had: a small HTTP server on the loopback
 * interface that answers the endpoint list of stubs/server/README.md from state kept in memory
 * (State, seeded from stubs/server/data/). Run it alone with main (port as argument), or start it
 * in-process with start() and point the system property app.server at the address it returns.
 *
 * Each domain class registers its paths here with json, xml or page; a path is looked up as
 * given, then by shorter prefixes (cut at '/'), so a handler can serve a whole tree such as
 * "/outside/shop.example/gift". Backend paths are registered without services2/rest/, absolute
 * ones with their leading '/'.
 */
public class StubServer {

	/** One endpoint: gets the call, returns what the route kind writes (see the kinds below). */
	public interface Handler {
		Object handle(Call c) throws Exception;
	}

	private static final int AS_JSON = 0, AS_XML = 1, AS_PAGE = 2;

	private static class Route {
		final int kind;
		final Class<?> reply;
		final Handler handler;

		Route(int kind, Class<?> reply, Handler handler) {
			this.kind = kind;
			this.reply = reply;
			this.handler = handler;
		}
	}

	private static final Map<String, Route> routes = new HashMap<String, Route>();

	private static StubServer running = null;

	/**
	 * A JSON endpoint: the handler returns null (an envelope only), an object of the reply class,
	 * or a map of the reply's keys (its setters' names). The envelope gets result "TRUE"; the map
	 * is read into the reply class, so only the keys the app reads go out (with no reply class,
	 * where the app reads no content class, the map goes out as it is).
	 */
	public static void json(String path, Class<? extends BaseContent> reply, Handler handler) {
		routes.put(path, new Route(AS_JSON, reply, handler));
	}

	/**
	 * An XML endpoint: the handler returns null or a map of fields, written as
	 * &lt;root&gt;&lt;item&gt;&lt;result&gt;OK&lt;/result&gt;fields&lt;/item&gt;&lt;/root&gt; (see
	 * Call.xml), or a String that is the whole document.
	 */
	public static void xml(String path, Handler handler) {
		routes.put(path, new Route(AS_XML, null, handler));
	}

	/**
	 * Any other reply: the handler returns a String (an HTML page) or a Call.Raw.
	 */
	public static void page(String path, Handler handler) {
		routes.put(path, new Route(AS_PAGE, null, handler));
	}

	static {
		// each domain registers its paths
		Accounts.register();
		Friends.register();
		Messages.register();
		Coins.register();
		Programs.register();
		Channels.register();
		Reviews.register();
		Rooms.register();
		Outside.register();
	}

	public final State state;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		state = new State("http://127.0.0.1:" + http.getAddress().getPort() + "/");
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	/**
	 * Starts the server in-process on a free loopback port (stopping one that runs) and returns
	 * its address, e.g. http://127.0.0.1:40123/, for the system property app.server.
	 */
	public static synchronized String start() throws IOException {
		stop();
		running = new StubServer(0);
		return running.state.base;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.pool.shutdownNow();
			running = null;
		}
	}

	/**
	 * What the running server holds, for tests that check a write the app never reads back.
	 */
	public static State state() {
		return running.state;
	}

	public static void main(String[] args) throws IOException {
		running = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("stub server at " + running.state.base);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String key = path.startsWith("/services2/rest/") ? path.substring(16) : path;
		Route route = null;
		String rest = key;
		while (route == null && !rest.isEmpty()) {
			route = routes.get(rest);
			int cut = rest.lastIndexOf('/');
			rest = cut > 0 ? rest.substring(0, cut) : "";
		}
		Call.Raw reply;
		try {
			Call c = new Call(state, ex, key);
			synchronized (state) {
				reply = route == null || key.startsWith("/files/") ? state.media(key) : answer(route, c);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Call.Raw(500, "text/plain", String.valueOf(e));
		}
		if (reply.location != null) {
			ex.getResponseHeaders().set("Location", reply.location);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Call.Raw answer(Route route, Call c) throws Exception {
		Object result;
		String failure = null;
		try {
			// every call that sends a token is checked
			if (route.kind != AS_PAGE && !c.p("token").isEmpty()) {
				c.user();
			}
			result = route.handler.handle(c);
		} catch (Call.Fail f) {
			result = null;
			failure = f.code;
		}
		if (route.kind == AS_XML) {
			if (result instanceof String) {
				return new Call.Raw(200, "text/xml; charset=UTF-8", (String) result);
			}
			return new Call.Raw(200, "text/xml; charset=UTF-8", Call.xml(failure != null ? failure : "OK",
					(Map<?, ?>) result));
		}
		if (route.kind == AS_PAGE) {
			return result instanceof Call.Raw ? (Call.Raw) result
					: new Call.Raw(200, "text/html; charset=UTF-8", String.valueOf(result));
		}
		Object reply;
		if (failure != null) {
			BaseContent base = new BaseContent();
			base.setResult("FALSE");
			base.setErrorcode(failure);
			reply = base;
		} else if (result instanceof BaseContent) {
			reply = result;
			if (((BaseContent) reply).getResult().isEmpty()) {
				((BaseContent) reply).setResult("TRUE");
			}
		} else {
			JSONObject envelope = new JSONObject();
			envelope.put("result", "TRUE");
			if (result != null) {
				envelope.putAll((Map<String, Object>) result);
			}
			reply = route.reply == null ? envelope : envelope.toJavaObject(route.reply);
		}
		return new Call.Raw(200, "application/json; charset=UTF-8", JSON.toJSONString(reply));
	}
}
