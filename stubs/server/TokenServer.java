/*
 * Stand-in for the maker's token server, which can't be had here. It refuses every token: each
 * request, whatever its method or path, gets JSON whose "scan" is "refused". It keeps the last
 * request it saw, so that a run can tell what was sent.
 *
 * Start it with: java stubs/server/TokenServer.java [port]; it prints the address to give as the
 * system property scanpay.server.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class TokenServer
{
	private final HttpServer server;
	private volatile String lastRequest;

	/** Port 0 takes any free port. */
	public TokenServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;

			byte[] reply = "{\"scan\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(reply);
			}
		});
		server.start();
	}

	/** The address to give as scanpay.server. */
	public String url()
	{
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	/** Method, path with query, and body of the last request; null before the first. */
	public String lastRequest()
	{
		return lastRequest;
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		TokenServer server = new TokenServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Token server stand-in, refusing every token, at " + server.url());
	}
}
