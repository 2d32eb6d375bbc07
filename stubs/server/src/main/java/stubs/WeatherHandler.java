/*
 * Stand-in (not the real services) for the weather plug-ins 027_weather and 017_dwd:
 * - OpenWeatherMap's current weather, GET /data/2.5/weather?q=City,cc : JSON computed from the city asked;
 * - the DWD warning-map server, GET /DWD/warnungen/warnapp_gemeinden/json/NAME.png : a PNG map drawn for the region;
 * - the maker's rain-radar file server, GET /misc/rain?lat=&lng=&zoomLevel=&... : an HTML page with a radar
 *   image, GET /misc/rain/radar.png?lat=&lng=&zoomLevel= : the radar image drawn for that place;
 * - windy.com, GET /windy/?LAT,LNG : a page with the wind at that position, computed from it.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class WeatherHandler implements HttpHandler {

	private static final int[] CONDITIONS = { 800, 801, 802, 803, 804, 300, 500, 501, 502, 511, 600, 601, 602, 611, 701, 741, 200 };

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = Main.query(ex.getRequestURI().getRawQuery());
		if (path.startsWith("/data/2.5/weather")) {
			weather(ex, q.getOrDefault("q", ""));
		} else if (path.startsWith("/DWD/") && path.endsWith(".png")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			Main.send(ex, 200, "image/png", map(name.hashCode()));
		} else if (path.equals("/misc/rain/radar.png")) {
			Main.send(ex, 200, "image/png", radar(q));
		} else if (path.startsWith("/windy/")) {
			String[] pos = String.valueOf(ex.getRequestURI().getRawQuery()).split(",");
			Random r = new Random(Arrays.toString(pos).hashCode());
			String html = pos.length != 2 ? "<html><body>Position fehlt</body></html>" : String.format(Locale.GERMANY,
					"<html><head><meta charset=\"utf-8\"><title>Windy</title></head><body><h2>Wind bei %.4f, %.4f</h2>"
							+ "<p id=\"wind\">%d km/h aus %d\u00b0, B\u00f6en %d km/h</p></body></html>", Double.parseDouble(pos[0]),
					Double.parseDouble(pos[1]), 5 + r.nextInt(40), r.nextInt(360), 45 + r.nextInt(40));
			Main.send(ex, pos.length != 2 ? 400 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/misc/rain")) {
			String img = "/misc/rain/radar.png?" + ex.getRequestURI().getRawQuery();
			String html = "<html><head><title>Regenradar</title></head><body style=\"margin:0\">"
					+ "<img style=\"width:100%\" src=\"" + img.replace("&", "&amp;") + "\"/>"
					+ "<p>Karte " + q.get("layer") + ", Zoom " + q.get("zoomLevel") + ", Standort "
					+ ("true".equals(q.get("showHomeMarker")) ? q.get("lat") + ", " + q.get("lng") : "aus")
					+ ("true".equals(q.get("showWarnings")) ? ", mit Warnungen" : "") + "</p></body></html>";
			Main.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else {
			Main.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Current weather of the city "City,cc", computed from the name (the same city gets the same weather). */
	private static void weather(HttpExchange ex, String cityAndCountry) throws IOException {
		String city = cityAndCountry.replaceAll(",[^,]*$", "").trim();
		String country = cityAndCountry.contains(",") ? cityAndCountry.substring(cityAndCountry.lastIndexOf(',') + 1) : "de";
		if (city.isEmpty()) {
			Main.send(ex, 404, "application/json", "{\"cod\":\"404\",\"message\":\"city not found\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Random r = new Random(cityAndCountry.toLowerCase(Locale.ROOT).hashCode());
		double temp = Math.round((r.nextDouble() * 40 - 10) * 10) / 10.0;
		int id = CONDITIONS[r.nextInt(CONDITIONS.length)];
		String rain = id >= 300 && id < 600 ? String.format(Locale.US, ",\"rain\":{\"1h\":%.1f}", r.nextDouble() * 8) : "";
		String json = String.format(Locale.US, "{\"weather\":[{\"id\":%d}],\"main\":{\"temp\":%.1f,\"temp_min\":%.1f,"
				+ "\"temp_max\":%.1f,\"humidity\":%d},\"wind\":{\"speed\":%.1f,\"deg\":%d}%s,\"sys\":{\"country\":\"%s\"},"
				+ "\"name\":\"%s\",\"cod\":200}", id, temp, temp - 1 - r.nextInt(5), temp + 1 + r.nextInt(5), 30 + r.nextInt(70),
				r.nextDouble() * 20, r.nextInt(360), rain, country.toUpperCase(Locale.ROOT), city.replace("\"", ""));
		Main.send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** Warning map of a region: the region's outline in the colour of its computed warning level. */
	private static byte[] map(int seed) {
		int[] levels = { 0xC5E566, 0xFFEB3B, 0xFB8C00, 0xE53935, 0x880E4F };
		int level = levels[Math.floorMod(seed, levels.length)];
		int w = 300, h = 400;
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				double dx = (x - w / 2.0) / (w / 2.2), dy = (y - h / 2.0) / (h / 2.2);
				px[y * w + x] = dx * dx + dy * dy < 1 ? level : 0xFFFFFF;
			}
		return png(w, h, px);
	}

	/** Radar image around lat/lng: rain cells placed from the position and zoom level. */
	private static byte[] radar(Map<String, String> q) {
		Random r = new Random((q.get("lat") + "/" + q.get("lng") + "/" + q.get("zoomLevel")).hashCode());
		int w = 400, h = 300;
		int[] px = new int[w * h];
		java.util.Arrays.fill(px, 0xE8E8E8);
		for (int c = 0; c < 6; c++) {
			int cx = r.nextInt(w), cy = r.nextInt(h), rad = 10 + r.nextInt(50), col = r.nextBoolean() ? 0x4A90E2 : 0x1B3FA0;
			for (int y = Math.max(0, cy - rad); y < Math.min(h, cy + rad); y++)
				for (int x = Math.max(0, cx - rad); x < Math.min(w, cx + rad); x++)
					if ((x - cx) * (x - cx) + (y - cy) * (y - cy) < rad * rad)
						px[y * w + x] = col;
		}
		return png(w, h, px);
	}

	private static byte[] png(int w, int h, int[] rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						int p = rgb[y * w + x];
						z.write(p >> 16);
						z.write(p >> 8);
						z.write(p);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
