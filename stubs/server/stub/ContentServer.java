// Stand-in for the app's content server: serves the files under stubs/content/ (relative to the
// working directory) at its root, e.g. /isoft/version.json, on a free localhost port.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class ContentServer {

	private static HttpServer server;

	private ContentServer() {
	}

	/** Starts the server once; returns its base URL, e.g. "http://127.0.0.1:PORT". */
	public static synchronized String start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", new FileHandler());
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static final class FileHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			File root = new File("stubs/content").getCanonicalFile();
			File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
			if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			byte[] body = Files.readAllBytes(f.toPath());
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}
}
