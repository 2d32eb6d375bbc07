/*
 * Stand-in for the maker's maps service (https://maps-service.example/, can't be had here): static map images
 * (POST rest/maps/here, rest/maps/google, rest/customer/maps/google: a blank PNG of the size asked), geocoding
 * (GET rest/maps/geocode: coordinates from a small table of places, moved by the rest of the address) and
 * routes (GET rest/maps/route: straight-line distance, driven at 50 km/h). A request without a key gets 403.
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class MapsHandler implements HttpHandler {

	/** Places the geocoder knows: name, latitude, longitude */
	private static final Object[][] PLACES = {
			{ "musterstadt", 48.37421, 10.915193 }, { "augsburg", 48.3705, 10.8978 }, { "münchen", 48.1372, 11.5756 },
			{ "berlin", 52.5200, 13.4050 }, { "hamburg", 53.5511, 9.9937 }, { "köln", 50.9375, 6.9603 } };

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = Main.query(ex.getRequestURI().getRawQuery());
		String key = path.startsWith("/rest/customer/") ? ex.getRequestHeaders().getFirst("apiKey")
				: ex.getRequestHeaders().getFirst("Authorization");
		if (key == null || key.isBlank() || key.equals("NO_STATIC_MAPS_KEY")) {
			Main.send(ex, 403, "text/plain", "Kein gueltiger Schluessel".getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/maps/geocode")) {
			double[] c = geocode(q.getOrDefault("address", ""));
			if (c == null) {
				Main.send(ex, 404, "text/plain", "Adresse nicht gefunden".getBytes(StandardCharsets.UTF_8));
			} else {
				Main.send(ex, 200, "application/json", String.format(Locale.US, "{\"latitude\":%f,\"longitude\":%f}", c[0], c[1]).getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.endsWith("/maps/route")) {
			double d = distance(Double.parseDouble(q.get("latStart")), Double.parseDouble(q.get("lngStart")),
					Double.parseDouble(q.get("latEnd")), Double.parseDouble(q.get("lngEnd")));
			int seconds = (int) Math.round(d / (50 / 3.6));
			Main.send(ex, 200, "application/json", String.format(Locale.GERMANY, "{\"distance\":%d,\"duration\":%d,\"durationText\":\"%d min\",\"distanceText\":\"%.1f km\"}",
					Math.round(d), seconds, Math.round(seconds / 60.0), d / 1000).getBytes(StandardCharsets.UTF_8));
		} else if ("POST".equals(ex.getRequestMethod()) && path.matches("/rest(/customer)?/maps/(here|google)")) {
			String json = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			BufferedImage img = new BufferedImage(number(json, "width", 500), number(json, "height", 500), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			Main.send(ex, 200, "image/png", png.toByteArray());
		} else {
			Main.send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** The place named in the address, moved up to about 1 km by the rest of the address */
	static double[] geocode(String address) {
		String a = address.toLowerCase(Locale.GERMANY);
		for (Object[] p : PLACES) {
			if (a.contains((String) p[0])) {
				int h = a.replace((String) p[0], "").trim().hashCode();
				return new double[] { (Double) p[1] + (h % 100) / 10000.0, (Double) p[2] + ((h / 100) % 100) / 10000.0 };
			}
		}
		return null;
	}

	/** Distance in metres between two points (haversine) */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(h));
	}

	private static int number(String json, String name, int def) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\\d+)").matcher(json);
		return m.find() ? Math.max(1, Math.min(4000, Integer.parseInt(m.group(1)))) : def;
	}
}
