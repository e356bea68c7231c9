/*
 * Stand-in for the game's score server, which is not rebuilt here. A small HTTP server on the
 * JDK's own com.sun.net.httpserver, listening on loopback at the port it is given:
 *   java stubs/ScoreServer.java 18080
 * It takes GET /MAXX/R/<name>/<game>/<score>, keeps and prints each entry it accepts and answers
 * the text the game counts as success; a request with a part missing or a score that is not a
 * number gets an error text.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public class ScoreServer
{
	static final String ACCEPTED = "INF/Wynik zostal wprowadzony.";
	static final String REJECTED = "ERR/Niepoprawne zgloszenie wyniku.";

	public static void main(String[] args) throws IOException
	{
		List<String> entries = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			// "", "MAXX", "R", name, game, score
			String[] parts = exchange.getRequestURI().getPath().split("/", -1);
			String reply = REJECTED;
			if(parts.length == 6 && parts[1].equals("MAXX") && parts[2].equals("R") && !parts[3].isEmpty()
					&& !parts[4].isEmpty() && parts[5].matches("-?[0-9]+"))
			{
				String entry = parts[4] + " " + parts[3] + " " + parts[5];
				synchronized(entries)
				{
					entries.add(entry);
					System.out.println("entry " + entries.size() + ": " + entry);
				}
				reply = ACCEPTED;
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try(OutputStream os = exchange.getResponseBody())
			{
				os.write(body);
			}
		});
		server.start();
		System.out.println("score server on port " + args[0]);
	}
}
