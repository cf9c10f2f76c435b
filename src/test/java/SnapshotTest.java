/*
 * Drives the camera: Capture opens the photo canvas with SignUp, Back restarts a stopped player,
 * Stop closes it, and an unset camera.picture gives an error.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.Test;

public class SnapshotTest extends MidletTestCase {

	@Test
	public void captureShowsThePhotoAndBackRestartsTheViewfinder() throws Exception {
		startCamera("src/main/resources/demo/matching.jpg");
		Displayable camera = titled("default");
		fire(camera, "Capture");
		Displayable canvas = titled("Photo Frame:120x160");
		assertEquals("Back FastMatch BestMatch SignUp ", commands(canvas));

		Field field = CameraForm.class.getDeclaredField("player");
		field.setAccessible(true);
		// The player is read by reflection so the test can stop it and then see Back start it
		// again.
		Player player = (Player) field.get(camera);
		player.stop();
		fire(canvas, "Back");
		assertEquals(camera, titled("default"));
		assertEquals(Player.STARTED, player.getState());

		fire(camera, "Stop");
		titled("OPTIONS");
		assertEquals(Player.CLOSED, player.getState());
	}

	@Test
	public void withNoCameraTheErrorIsShown() throws Exception {
		startCamera(null);
		// Manager.createPlayer throws a MediaException when camera.picture is unset.
		shown("Error - MediaException");
	}

}
