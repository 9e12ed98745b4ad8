package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the update server www.updates.example, which can't be had here: serves the files
 * of stubs/updates on port 80 of 127.0.0.1. The JVM setting -Djdk.net.hosts.file=stubs/hosts
 * points www.updates.example at this machine. It sends a file in pieces of 1 KB a tenth of a
 * second apart, as over a phone's link, so that a download lasts long enough to be cancelled.
 */
public final class UpdateServer {
	private static HttpServer server;
	private static String root;

	public static synchronized void start() throws IOException {
		start("stubs/updates");
	}

	/** Serves another folder, e.g. stubs/updates/current (a version list not newer than the app). */
	public static synchronized void start(String folder) throws IOException {
		if (server != null) {
			return;
		}
		root = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", UpdateServer::serve);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			for (int at = 0; at < body.length; at += 1024) {
				if (at > 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						throw new InterruptedIOException();
					}
				}
				out.write(body, at, Math.min(1024, body.length - at));
				out.flush();
			}
		}
	}
}
