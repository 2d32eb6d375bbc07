/*
 * Stand-in for the Firemanager server (git.firemanager.de, can't be had here), used by the views of 020_firemanager
 * (system property de.jaldavo.monitor.view.firemanager.url points at http://host:port/firemanager/). It keeps the
 * infos stored for an API key and answers the pages from them:
 *   PUT  /firemanager/infos.php?API=K        the infos of the key K, one a line
 *   GET  /firemanager/infos.php?API=K&HEAD=&CSS=&WEITE=   the infos page of that key; 401 page for an unknown key
 *   GET  /firemanager/index.php?HEAD=&COUNT=n&1=ID..&CSS=&WEITE=   the calendar page: the next dates of each calendar
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class FiremanagerHandler implements HttpHandler {

	private static final String[] EVENTS = { "\u00dcbungsdienst", "Atemschutz\u00fcbung", "Maschinistenausbildung", "Jugendfeuerwehr", "Fahrzeugpflege" };

	/** infos per API key */
	private final Map<String, String> infos = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = Main.query(ex.getRequestURI().getRawQuery());
		String key = q.getOrDefault("API", "");
		StringBuilder list = new StringBuilder();
		int code = 200;
		if (path.endsWith("/infos.php") && "PUT".equals(ex.getRequestMethod())) {
			infos.put(key, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Main.send(ex, 201, "text/plain", new byte[0]);
			return;
		} else if (path.endsWith("/infos.php") && infos.containsKey(key)) {
			for (String line : infos.get(key).split("\n")) {
				list.append("<li>").append(line.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
			}
		} else if (path.endsWith("/infos.php")) {
			code = 401;
			list.append("<li class=\"error\">Ung\u00fcltiger API-Schl\u00fcssel</li>");
		} else if (path.endsWith("/index.php")) {
			int count = Integer.parseInt(q.getOrDefault("COUNT", "0"));
			for (int i = 1; i <= count; i++) {
				String id = q.getOrDefault(String.valueOf(i), "");
				Random r = new Random(id.hashCode());
				LocalDate day = LocalDate.now().plusDays(r.nextInt(14));
				list.append("<li>").append(day.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))).append(" Kalender ")
						.append(id.replace("<", "&lt;")).append(": ").append(EVENTS[r.nextInt(EVENTS.length)]).append("</li>");
			}
		} else {
			Main.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String css = q.getOrDefault("CSS", "");
		String colors = css.contains("dark") ? "background:#1a1e24;color:#fff" : css.contains("gray") ? "background:#000;color:#fff"
				: "background:#bac8d9;color:#000";
		String html = "<html><head><meta charset=\"utf-8\"><title>Firemanager</title></head><body style=\"" + colors + ";width:"
				+ (q.containsKey("WEITE") ? Integer.parseInt(q.get("WEITE")) + "px" : "auto") + "\">"
				+ ("0".equals(q.get("HEAD")) ? "" : "<h2>Firemanager</h2>") + "<ul>" + list + "</ul></body></html>";
		Main.send(ex, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
