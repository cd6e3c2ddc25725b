/*
 * Stand-in (stubs/) for the app's update server, which cannot be had here. It answers
 * /api/version?code=<package> with the JSON data file it is given (version, force, url) and
 * serves any other path as the file of that name in the data file's folder (the APK the url
 * names), 404 when there is none. The app reaches it through the JVM's HTTP proxy setting
 * (http.proxyHost / http.proxyPort, see pom.xml), not through a code change.
 */
package stubs.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

	private final HttpServer server;

	private UpdateServer(HttpServer server) {
		this.server = server;
	}

	public static UpdateServer start(int port, final File dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getQuery();
			if (path.equals("/api/version") && query != null && query.startsWith("code=")) {
				answer(exchange, 200, Files.readAllBytes(dataFile.toPath()));
				return;
			}
			File file = new File(dataFile.getParentFile(), new File(path).getName());
			if (!path.equals("/api/version") && file.isFile()) {
				answer(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				answer(exchange, 404, new byte[0]);
			}
		});
		server.start();
		return new UpdateServer(server);
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
