/*
 * Stand-in: a web server holding the user's own files (the .ics calendar of the calendar view, the image of the
 * image view, the pages of the website view). PUT /files/... stores a file in memory, GET /files/... returns it (404 if absent).
 */
package stubs;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class FilesHandler implements HttpHandler {

	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("PUT".equals(ex.getRequestMethod())) {
			files.put(path, ex.getRequestBody().readAllBytes());
			ex.sendResponseHeaders(201, -1);
			return;
		}
		byte[] body = files.get(path);
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		String type = path.endsWith(".ics") ? "text/calendar; charset=UTF-8"
				: path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
				: path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
		Main.send(ex, 200, type, body);
	}
}
