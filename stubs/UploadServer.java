/*
 * Stand-in for the vendor's upload server, which can't be had here. It listens on 127.0.0.1 and
 * stores the body of each POST to /FaceMatch/handleUploadImagePost.php as a file named from the
 * e and ext parameters, in the folder it is given. The MIDlet reaches it through the JVM's proxy
 * settings (http.proxyHost=127.0.0.1, http.proxyPort=its port).
 *
 * java -cp target/classes UploadServer <port> <folder>
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class UploadServer implements HttpHandler {

	private static final String PATH = "/FaceMatch/handleUploadImagePost.php";

	private final File folder;

	private UploadServer(File folder) {
		this.folder = folder;
	}

	public static HttpServer start(int port, File folder) throws IOException {
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, new UploadServer(folder));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Upload server on 127.0.0.1:" + server.getAddress().getPort() + ", storing in " + args[1]);
	}

	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		if (!PATH.equals(exchange.getRequestURI().getPath())) {
			status = 404;
			reply = "Not found";
		} else if (!"POST".equals(exchange.getRequestMethod())) {
			status = 405;
			reply = "Only POST is served";
		} else {
			String e = "", ext = "";
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : (query == null ? "" : query).split("&")) {
				String[] parts = pair.split("=", 2);
				String value = parts.length < 2 ? "" : URLDecoder.decode(parts[1], "UTF-8");
				if ("e".equals(parts[0])) {
					e = value;
				} else if ("ext".equals(parts[0])) {
					ext = value;
				}
			}
			// the name keeps only characters that are safe in a file name
			String name = (e + ext).replaceAll("[^A-Za-z0-9@._+-]", "_");
			long stored = Files.copy(exchange.getRequestBody(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			reply = "Stored " + stored + " bytes as " + name;
		}
		byte[] body = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

}
