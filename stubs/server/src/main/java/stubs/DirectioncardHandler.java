/*
 * Stand-in for the alarm server's direction card (Laufkarte) renderer:
 * GET /directioncard/<id>?Authorization=<token>&type=IMAGE&page=<n>[&rotation=CW_90|CW_180|CW_270]
 * renders page n+1 of the card as a portrait PNG, turned by the requested rotation. Without a token: 401.
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class DirectioncardHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = Main.query(ex.getRequestURI().getRawQuery());
		if (q.getOrDefault("Authorization", "").isEmpty()) {
			ex.sendResponseHeaders(401, -1);
			return;
		}
		String id = ex.getRequestURI().getPath().replaceFirst(".*/", "");
		int page = Integer.parseInt(q.getOrDefault("page", "0")) + 1;
		int degree = Integer.parseInt(q.getOrDefault("rotation", "CW_0").substring(3));

		BufferedImage card = new BufferedImage(420, 594, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = card.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 420, 594);
		g.setColor(Color.BLACK);
		g.drawString("Laufkarte " + id + " - Seite " + page, 20, 40);
		g.dispose();

		boolean turned = degree == 90 || degree == 270;
		BufferedImage out = new BufferedImage(turned ? 594 : 420, turned ? 420 : 594, BufferedImage.TYPE_INT_RGB);
		Graphics2D r = out.createGraphics();
		r.translate(out.getWidth() / 2.0, out.getHeight() / 2.0);
		r.rotate(Math.toRadians(degree));
		r.drawImage(card, -210, -297, null);
		r.dispose();

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ImageIO.write(out, "png", buf);
		Main.send(ex, 200, "image/png", buf.toByteArray());
	}
}
