/*
 * Stand-in for the maker's FE2 backend (Constants.GET_BACKEND()): the outage surveillance and the licence check.
 * PUT /fe2/surveillance {"id":n} records a heartbeat of a known product (404 for an unknown one);
 * GET /fe2/surveillance?email=..&pw=.. lists the products with their last heartbeat;
 * GET /fe2/licence always refuses (401).
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class Fe2BackendHandler implements HttpHandler {

	private static final String[][] PRODUCTS = { { "1", "AM3", "Monitor Wache" }, { "2", "FE2", "FE2 Server" } };
	private static final Map<String, Long> LAST_SEEN = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/fe2/licence")) {
			answer(ex, 401, "{\"error\":\"Keine gültige Lizenz\"}");
		} else if (ex.getRequestMethod().equals("PUT")) {
			Matcher m = Pattern.compile("\"id\"\\s*:\\s*(\\d+)").matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (!m.find()) {
				answer(ex, 400, "");
				return;
			}
			for (String[] p : PRODUCTS) {
				if (p[0].equals(m.group(1))) {
					LAST_SEEN.put(p[0], System.currentTimeMillis());
					answer(ex, 200, "");
					return;
				}
			}
			answer(ex, 404, "");
		} else if (ex.getRequestURI().getQuery() == null || !ex.getRequestURI().getQuery().contains("email=")) {
			answer(ex, 400, "");
		} else {
			StringBuilder json = new StringBuilder("[");
			for (String[] p : PRODUCTS)
				json.append(json.length() > 1 ? "," : "").append(String.format("{\"id\":%s,\"type\":\"%s\",\"name\":\"%s\",\"lastSeen\":%d}",
						p[0], p[1], p[2], LAST_SEEN.getOrDefault(p[0], 0L)));
			answer(ex, 200, json.append("]").toString());
		}
	}

	private static void answer(HttpExchange ex, int code, String body) throws IOException {
		Main.send(ex, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}
}
