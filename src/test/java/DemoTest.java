/*
 * Loads faces from the DemoFaces list: a bundled face opens the photo canvas, and a path that
 * cannot be loaded ends in an error alert.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class DemoTest extends MidletTestCase {

	@Test
	public void loadShowsTheFaceForMatchingOnly() throws Exception {
		Displayable canvas = loadDemo("/demo/matching.jpg");
		// A demo face gets no SignUp command, which a captured photo does get.
		assertEquals("Back FastMatch BestMatch ", commands(canvas));
	}

	@Test
	public void aFaceThatCannotBeLoadedShowsTheError() throws Exception {
		choose(options, "Demo", "Select");
		List demoList = (List) titled("DemoFaces");
		demoList.set(0, "/demo/missing.jpg", null);
		choose(demoList, "/demo/missing.jpg", "Load");
		shown("Error - Exception");
	}

}
