/*
 * Stand-in server: answers, on this machine, the calls the monitor makes to outside services that can't be had
 * here. One handler per service. Start: java -jar stubs/server/target/stub-server-1.0.0-SNAPSHOT.jar [port]
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Main {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// HANDLERS-START
		server.createContext("/rest/", new MapsHandler());
		server.createContext("/1.0/", new WasserkarteHandler());
		server.createContext("/xml/jsonswitch.php", new AllnetHandler());
		FeedbackHandler feedback = new FeedbackHandler(); for (String path : new String[] { "/fe2/feedback", "/fe2/availability", "/" }) server.createContext(path, feedback);
		for (String path : new String[] { "/fe2/surveillance", "/fe2/licence" }) server.createContext(path, new Fe2BackendHandler());
		for (String path : new String[] { "/data/2.5/weather", "/DWD/warnungen/", "/misc/rain", "/windy/" }) server.createContext(path, new WeatherHandler());
		server.createContext("/files/", new FilesHandler());
		server.createContext("/directioncard/", new DirectioncardHandler());
		server.createContext("/firemanager/", new FiremanagerHandler());
		server.createContext("/api/station/", new PegelHandler());
		// HANDLERS-END
		server.start();
		System.out.println("Stand-in server on port " + port);
	}

	/** The parameters of a raw query string, decoded. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	/** Answers the request with the body (none when empty). */
	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			in.readAllBytes();
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
