import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.net.ServerSocket;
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
		HttpServer server = UploadServer.start(0, folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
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
			Displayable upload = shown("ext=.jpg&e=jane%20doe%40example.com");

			fire(upload, "Upload");
			shown("Stored " + new File(PICTURE).length() + " bytes as jane_doe@example.com.jpg");
			assertArrayEquals(Files.readAllBytes(new File(PICTURE).toPath()), Files.readAllBytes(new File(folder, "jane_doe@example.com.jpg").toPath()));

			fire(canvas, "FastMatch");
			titled("Match Passed:");
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withNoServerTheErrorIsShown() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		fire(new UploadForm(new byte[] {1, 2, 3}, ".jpg", options, "jane@example.com"), "Upload");
		shown("Error - Exception");
	}

}
