/*
 * Matches faces against the master face: FastMatch passes the same face but fails a shifted one,
 * which only BestMatch finds, and a wrong-sized image is rejected.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MatchTest extends MidletTestCase {

	@Test
	public void fastMatchPassesTheMasterFaceAndBestMatchFailsAnother() throws Exception {
		fire(loadDemo("/demo/matching.jpg"), "FastMatch");
		titled("Match Passed:");
		fire(loadDemo("/demo/other.jpg"), "BestMatch");
		titled("Match Failed:");
	}

	@Test
	public void onlyBestMatchSearchesAShiftedFace() throws Exception {
		fire(loadDemo("/demo/shifted.jpg"), "FastMatch");
		titled("Match Failed:");
		fire(loadDemo("/demo/shifted.jpg"), "BestMatch");
		titled("Match Passed:");
	}

	@Test
	public void aSnapshotOfAnotherHeightShowsTheError() throws Exception {
		// The photo frame is 120x160, so a 150-pixel-high image gives a different length.
		new FaceMatchForm(Image.createImage(120, 150), ".jpg", options, true);
		shown("The length is different");
	}

}
