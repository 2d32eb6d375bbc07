/*
 * Stand-in for the maker's FE2 feedback, portal and availability services (can't be had here), used by
 * 018_feedback (system properties de.jaldavo.monitor.feedback.host / .portal / .availability point at it).
 * It keeps what is posted and answers from it:
 *   POST /fe2/availability?apiKeyReadOnly=K   JSON list of persons (name, id, sharedSecret, state, functions, groups, ...)
 *   GET  /fe2/availability?apiKeyReadOnly=K   that list, 404 for an unknown key
 *   POST /fe2/feedback                        {id, sharedSecret, idFeedback, state, free}: the answer of a person
 *   GET  /fe2/feedback?dbId=A;B               {"lstOfFeedbacks":[{name, functions, groups, state, free, id}]}
 *   GET  /#/MODE?osApiKey=K&theme=T            the availability page: its script shows the list of the key K as MODE
 *                                              (details, table, charts: per state; functions: available per function)
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class FeedbackHandler implements HttpHandler {

	/** persons per API key */
	private final Map<String, List<Object>> persons = new HashMap<>();
	/** answers per alarm (feedback id), per person id */
	private final Map<String, Map<Long, Map<String, Object>>> answers = new HashMap<>();

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = Main.query(ex.getRequestURI().getRawQuery());
		boolean post = "POST".equals(ex.getRequestMethod());
		String body = post ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null;
		if (path.equals("/fe2/availability")) {
			String key = query.getOrDefault("apiKeyReadOnly", "");
			if (post) {
				persons.put(key, list(Json.parse(body)));
				send(ex, 200, "[]");
			} else if (persons.containsKey(key)) {
				send(ex, 200, Json.write(persons.get(key)));
			} else {
				send(ex, 404, "API key not found");
			}
		} else if (path.equals("/fe2/feedback") && post) {
			Map<String, Object> req = map(Json.parse(body));
			Map<String, Object> person = person(((Number) req.get("id")).longValue(), (String) req.get("sharedSecret"));
			if (person == null) {
				send(ex, 403, "Unknown person or wrong shared secret");
				return;
			}
			Map<String, Object> answer = new LinkedHashMap<>();
			answer.put("id", person.get("id"));
			answer.put("name", person.get("name"));
			answer.put("functions", person.getOrDefault("functions", ""));
			answer.put("groups", person.getOrDefault("groups", ""));
			answer.put("state", req.get("state"));
			answer.put("free", req.get("free") == null ? "" : req.get("free"));
			String alarm = String.valueOf(((Number) req.get("idFeedback")).longValue());
			answers.computeIfAbsent(alarm, a -> new LinkedHashMap<>()).put(((Number) person.get("id")).longValue(), answer);
			send(ex, 200, "{}");
		} else if (path.equals("/fe2/feedback")) {
			List<Object> feedbacks = new ArrayList<>();
			for (String alarm : query.getOrDefault("dbId", "").split(";")) {
				feedbacks.addAll(answers.getOrDefault(alarm.trim(), Map.of()).values());
			}
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("feedbackId", query.get("dbId"));
			result.put("timestamp", System.currentTimeMillis());
			result.put("lstOfFeedbacks", feedbacks);
			send(ex, 200, Json.write(result));
		} else if (path.equals("/")) {
			Main.send(ex, 200, "text/html; charset=utf-8", AVAILABILITY_PAGE.getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "Not found");
		}
	}

	private static final String AVAILABILITY_PAGE = "<html><head><meta charset=\"utf-8\"><style>body.GREY{background:#000;color:#fff}"
			+ "body.DARK{background:#1a1e24;color:#fff} .bar{background:#4a90e2;height:1em}</style></head><body><h3 id=\"title\"></h3>"
			+ "<table id=\"out\"></table><script>\n"
			+ "var m = location.hash.match(/^#\\/(\\w+)\\?(.*)$/) || [], p = new URLSearchParams(m[2] || ''), mode = m[1];\n"
			+ "var names = { details: '\u00dcbersicht', table: 'Tabelle', charts: 'Diagramm', functions: 'Funktionen' };\n"
			+ "document.body.className = p.get('theme');\n"
			+ "document.getElementById('title').textContent = 'Verf\u00fcgbarkeit: ' + (names[mode] || mode);\n"
			+ "var x = new XMLHttpRequest();\n"
			+ "x.open('GET', '/fe2/availability?apiKeyReadOnly=' + encodeURIComponent(p.get('osApiKey') || ''));\n"
			+ "x.onload = function() {\n"
			+ "  var out = document.getElementById('out'), count = {};\n"
			+ "  if (x.status != 200) { out.innerHTML = '<tr><td class=\"error\">API-Schl\u00fcssel unbekannt</td></tr>'; return; }\n"
			+ "  JSON.parse(x.responseText).forEach(function(q) {\n"
			+ "    var row = mode == 'table' ? out.insertRow() : null;\n"
			+ "    if (row) [q.name, q.state, q.functions, q.groups].forEach(function(t) { row.insertCell().textContent = t; });\n"
			+ "    else (mode == 'functions' ? (q.state == 'AVAILABLE' ? q.functions.split(';') : []) : [q.state]).forEach(function(k) { count[k] = (count[k] || 0) + 1; });\n"
			+ "  });\n"
			+ "  Object.keys(count).forEach(function(k) {\n"
			+ "    var row = out.insertRow(); row.insertCell().textContent = k + ': ' + count[k];\n"
			+ "    if (mode == 'charts') row.insertCell().innerHTML = '<div class=\"bar\" style=\"width:' + count[k] * 2 + 'em\"></div>';\n"
			+ "  });\n"
			+ "};\n"
			+ "x.send();\n"
			+ "</script></body></html>";

	/** The person with this id and shared secret, from any posted list */
	private Map<String, Object> person(long id, String secret) {
		for (List<Object> list : persons.values()) {
			for (Object o : list) {
				Map<String, Object> p = map(o);
				if (p.get("id") instanceof Number && ((Number) p.get("id")).longValue() == id
						&& String.valueOf(p.get("sharedSecret")).equals(secret)) {
					return p;
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		Main.send(ex, code, text.startsWith("[") || text.startsWith("{") ? "application/json" : "text/plain",
				text.getBytes(StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return (List<Object>) o;
	}

	/** Minimal JSON reader/writer (objects, arrays, strings, numbers, true/false/null) */
	static class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			return new Json(text).value();
		}

		private Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				skip();
				while (s.charAt(i) != '}') {
					String k = (String) value();
					skip();
					i++; // ':'
					m.put(k, value());
					skip();
					if (s.charAt(i) == ',') i++;
					skip();
				}
				i++;
				return m;
			} else if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				skip();
				while (s.charAt(i) != ']') {
					l.add(value());
					skip();
					if (s.charAt(i) == ',') i++;
					skip();
				}
				i++;
				return l;
			} else if (c == '"') {
				StringBuilder b = new StringBuilder();
				i++;
				while ((c = s.charAt(i++)) != '"') {
					if (c == '\\') {
						c = s.charAt(i++);
						switch (c) {
							case 'n': b.append('\n'); break;
							case 't': b.append('\t'); break;
							case 'r': b.append('\r'); break;
							case 'b': b.append('\b'); break;
							case 'f': b.append('\f'); break;
							case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
							default: b.append(c);
						}
					} else {
						b.append(c);
					}
				}
				return b.toString();
			} else if (s.startsWith("true", i)) {
				i += 4;
				return Boolean.TRUE;
			} else if (s.startsWith("false", i)) {
				i += 5;
				return Boolean.FALSE;
			} else if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(start, i);
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(o, b);
			return b.toString();
		}

		private static void write(Object o, StringBuilder b) {
			if (o instanceof Map) {
				b.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					b.append(sep);
					write(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
					sep = ",";
				}
				b.append('}');
			} else if (o instanceof List) {
				b.append('[');
				String sep = "";
				for (Object e : (List<?>) o) {
					b.append(sep);
					write(e, b);
					sep = ",";
				}
				b.append(']');
			} else if (o instanceof String) {
				b.append('"');
				for (char c : ((String) o).toCharArray()) {
					if (c == '"' || c == '\\') b.append('\\').append(c);
					else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
				}
				b.append('"');
			} else {
				b.append(o);
			}
		}
	}
}
