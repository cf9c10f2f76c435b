/*
 * Checks that About on OPTIONS lists the camera's content types and protocols and the platform,
 * and that Back returns to OPTIONS.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class AboutTest extends MidletTestCase {

	@Test
	public void aboutShowsThePlatformInformationAndBackReturns() throws Exception {
		// With camera.picture naming a .jpg, Manager reports image/jpeg over capture.
		System.setProperty("camera.picture", "src/main/resources/demo/matching.jpg");
		choose(options, "About", "Select");
		Displayable about = shown("Mobile Info:");
		assertTrue(text(about), text(about).endsWith("Mobile Info:\ngetSupportedContentTypes:\nimage/jpeg \ngetSupportedProtocols:\ncapture \n"
				+ "microedition.platform:\nMicroEmulator-2.0\ncapture://image is supported.\n"));
		fire(about, "Back");
		titled("OPTIONS");
	}

}
