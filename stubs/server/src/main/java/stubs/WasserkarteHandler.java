/*
 * Stand-in for the Wasserkarte API (https://api.wasserkarte.info/, can't be had here):
 * GET 1.0/getSurroundingWaterSources/?token&lat&lng&range&numItems answers numItems water sources
 * spread within range km around the point asked, with their kinds. A request without a token gets 403.
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class WasserkarteHandler implements HttpHandler {

	private static final String[] TYPES = { "Unterflurhydrant", "Überflurhydrant", "Löschwasserteich" };

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = Main.query(ex.getRequestURI().getRawQuery());
		if (!ex.getRequestURI().getPath().startsWith("/1.0/getSurroundingWaterSources")) {
			Main.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		if (q.getOrDefault("token", "").isBlank()) {
			Main.send(ex, 403, "application/json", "{\"error\":\"invalid token\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
		int range = Integer.parseInt(q.getOrDefault("range", "2")), n = Integer.parseInt(q.getOrDefault("numItems", "5"));
		StringBuilder json = new StringBuilder("{\"waterSources\":[");
		for (int i = 0; i < n; i++) {
			// the i-th source lies (i+1)/(n+1) of the range away, turned by the golden angle
			double metres = range * 1000.0 * (i + 1) / (n + 1), angle = Math.toRadians(137.5 * i);
			double sLat = lat + metres * Math.cos(angle) / 111320, sLng = lng + metres * Math.sin(angle) / (111320 * Math.cos(Math.toRadians(lat)));
			json.append(String.format(Locale.US, "%s{\"id\":%d,\"sourceType\":%d,\"latitude\":%f,\"longitude\":%f,\"distanceInMetres\":%.1f,\"name\":\"Wasserstelle %d\"}",
					i == 0 ? "" : ",", 1000 + i, i % TYPES.length + 1, sLat, sLng, MapsHandler.distance(lat, lng, sLat, sLng), i + 1));
		}
		json.append("],\"sourceTypes\":[");
		for (int i = 0; i < TYPES.length; i++) {
			json.append(String.format("%s{\"id\":%d,\"germanName\":\"%s\"}", i == 0 ? "" : ",", i + 1, TYPES[i]));
		}
		Main.send(ex, 200, "application/json;charset=utf-8", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
	}
}
