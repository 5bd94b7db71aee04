/*
 * Stand-in for the property server's time service (a server that can't be had here): an HTTP
 * server on loopback that answers GET /cgi-bin/public/getCurrentTime with its clock in ms, as
 * VirtualClock reads it. Its clock runs at the offset given at its start.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class TimeServer {

	public static final String PATH = "/cgi-bin/public/getCurrentTime";

	private final HttpServer server;

	public TimeServer(final long offsetMillis) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PATH, exchange -> {
			byte[] body = ("{\"statusCode\":\"1\",\"responseResult\":{\"timestamp\":"
					+ (System.currentTimeMillis() + offsetMillis) + "}}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** the URL to give VirtualClock's setting lling.time.url */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}
}
