/*
 * Stand-in for an ALLNET network power socket (a device): answers /xml/jsonswitch.php?id=N[&set=0|1] as
 * AllNetController (011_energy) calls it, keeps the switch state of each socket id and reports it as
 * {"result":{"error":0,"status":S}}. Point the preference "IP-Adresse der Steckdose" at 127.0.0.1:<port>.
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class AllnetHandler implements HttpHandler {

	private final Map<String, Integer> states = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = Main.query(exchange.getRequestURI().getRawQuery());
		String id = query.getOrDefault("id", "1");
		String set = query.get("set");
		if ("0".equals(set) || "1".equals(set)) {
			states.put(id, Integer.parseInt(set));
		}
		byte[] body = String.format("{\"result\":{\"error\":0,\"status\":%d}}\n", states.getOrDefault(id, 0))
				.getBytes(StandardCharsets.UTF_8);
		Main.send(exchange, 200, "application/json", body);
	}
}
