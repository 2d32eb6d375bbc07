/*
 * Stand-in for the Pegelalarm water-level service (api.pegelalarm.at, can't be had here), used by the page templates
 * of 025_pegel (system property de.jaldavo.monitor.view.pegel.url points at it):
 *   GET /api/station/1.0/{height|flow}/{commonid}/history?period={1day|7day|30day|all}
 *   {"commonid":..,"type":..,"unit":"cm"|"m³/s","values":[{"time":"10.12. 14:00","value":312.4},...]}: the values of
 *   the station over the period, computed from the station, measure and time; 404 for a station it doesn't know.
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class PegelHandler implements HttpHandler {

	/** stations the service knows: mean level in cm, mean flow in m³/s */
	private static final Map<String, int[]> STATIONS = Map.of("10035801-de", new int[] { 350, 2100 }, "10070202-de",
			new int[] { 320, 450 }, "10059801-de", new int[] { 180, 190 }, "10050101-de", new int[] { 150, 330 });
	/** periods: number of values, hours between two values */
	private static final Map<String, int[]> PERIODS = Map.of("1day", new int[] { 24, 1 }, "7day", new int[] { 28, 6 },
			"30day", new int[] { 30, 24 }, "all", new int[] { 52, 168 });

	@Override
	public void handle(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*"); // the view's page is a local file
		String[] path = ex.getRequestURI().getPath().split("/"); // "", api, station, 1.0, type, commonid, history
		int[] period = PERIODS.get(Main.query(ex.getRequestURI().getRawQuery()).getOrDefault("period", "1day"));
		int[] station = path.length == 7 ? STATIONS.get(path[5]) : null;
		if (station == null || period == null || !path[4].matches("height|flow")) {
			Main.send(ex, 404, "application/json", "{\"message\":\"station not found\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		boolean height = path[4].equals("height");
		double mean = station[height ? 0 : 1];
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
		StringBuilder values = new StringBuilder();
		for (int i = period[0] - 1; i >= 0; i--) {
			LocalDateTime time = now.minusHours((long) i * period[1]);
			long hour = time.toEpochSecond(java.time.ZoneOffset.UTC) / 3600;
			double value = mean * (1 + 0.2 * Math.sin(hour / 40.0) + 0.03 * new Random(path[5].hashCode() + hour).nextDouble());
			values.append(values.length() == 0 ? "" : ",").append(String.format(Locale.US, "{\"time\":\"%s\",\"value\":%.1f}",
					time.format(DateTimeFormatter.ofPattern("dd.MM. HH:mm")), value));
		}
		String json = String.format("{\"commonid\":\"%s\",\"type\":\"%s\",\"unit\":\"%s\",\"values\":[%s]}", path[5], path[4],
				height ? "cm" : "m\u00b3/s", values);
		Main.send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
