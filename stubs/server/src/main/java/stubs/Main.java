/*
 * Stand-in server: answers, on this machine, the calls the monitor makes to outside services that can't be had
 * here. One handler per service. Start: java -jar stubs/server/target/stub-server-1.0.0-SNAPSHOT.jar [port]
 */
package stubs;

import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class Main {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// HANDLERS-START
		server.createContext("/rest/", new MapsHandler());
		server.createContext("/1.0/", new WasserkarteHandler());
		server.createContext("/xml/jsonswitch.php", new AllnetHandler());
		FeedbackHandler feedback = new FeedbackHandler(); for (String path : new String[] { "/fe2/feedback", "/fe2/availability" }) server.createContext(path, feedback);
		for (String path : new String[] { "/fe2/surveillance", "/fe2/licence" }) server.createContext(path, new Fe2BackendHandler());
		for (String path : new String[] { "/data/2.5/weather", "/DWD/warnungen/", "/misc/rain" }) server.createContext(path, new WeatherHandler());
		server.createContext("/files/", new FilesHandler());
		server.createContext("/directioncard/", new DirectioncardHandler());
		// HANDLERS-END
		server.start();
		System.out.println("Stand-in server on port " + port);
	}
}
