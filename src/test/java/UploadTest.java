/*
 * Runs sign-up against UploadServer on a local port, reached as the HTTP proxy: the captured photo
 * must be stored byte for byte under a name built from the e-mail and extension and then pass
 * FastMatch; a second test covers a refused connection and a 500 reply.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UploadTest extends MidletTestCase {

	private static final String PICTURE = "src/main/resources/demo/other.jpg";

	@Test
	public void signUpUploadsThePhotoAndMakesItTheMasterFace() throws Exception {
		File folder = new File("target/uploads");
		// Port 0 lets the system pick a free port, which getAddress reads back.
		HttpServer server = UploadServer.start(0, folder);
		useProxy(server.getAddress().getPort());
		try {
			startCamera(PICTURE);
			fire(titled("default"), "Capture");
			Displayable canvas = titled("Photo Frame:120x160");
			fire(canvas, "FastMatch");
			titled("Match Failed:");

			fire(canvas, "SignUp");
			Form email = (Form) titled("Email -");
			fire(email, "Done");
			shown("Email Address should not be empty");
			((TextField) email.get(0)).setString("jane doe@example.com");
			fire(email, "Done");
			// The address is URL-encoded in the request, so the space becomes %20 and @ becomes
			// %40.
			Displayable upload = shown("ext=.jpg&e=jane%20doe%40example.com");

			fire(upload, "Upload");
			shown("Stored " + new File(PICTURE).length() + " bytes as jane_doe@example.com.jpg");
			assertArrayEquals(Files.readAllBytes(new File(PICTURE).toPath()), Files.readAllBytes(new File(folder, "jane_doe@example.com.jpg").toPath()));

			fire(canvas, "FastMatch");
			// The photo that failed before now passes, because it is the master face.
			titled("Match Passed:");
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void errorsAreShownAndTheConnectionIsClosed() throws Exception {
		ServerSocket server = new ServerSocket(0);
		// Closing the socket frees the port with nothing listening, so the upload cannot connect.
		server.close();
		useProxy(server.getLocalPort());
		fire(new UploadForm(new byte[] {1, 2, 3}, ".jpg", options, "jane@example.com"), "Upload");
		shown("Error - Exception");

		server = new ServerSocket(0);
		try {
			useProxy(server.getLocalPort());
			fire(new UploadForm(new byte[] {1, 2, 3}, ".jpg", options, "jane@example.com"), "Upload");
			Socket client = server.accept();
			client.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 4\r\n\r\nfail".getBytes());
			shown("HTTP response code: 500");
			// the request is read to its end, which comes when the MIDlet closes the connection
			client.setSoTimeout(5000);
			InputStream request = client.getInputStream();
			while (request.read() != -1) {
			}
		} finally {
			server.close();
		}
	}

	private static void useProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

}
