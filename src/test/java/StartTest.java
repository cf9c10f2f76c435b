/*
 * Starts the MIDlet a second time and checks that the Activation form rejects a code that is not 8
 * characters long and an 8-letter code.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends MidletTestCase {

	@Test
	public void firstStartShowsOptionsThenActivationRejectsBadCodes() throws Exception {
		// the first start, on the empty record store, showed OPTIONS (startMidlet)
		((J2MEFaceMatchMidlet) MIDletBridge.getCurrentMIDlet()).startApp();
		Displayable activation = titled("Activation\n");
		TextField code = (TextField) ((Form) activation).get(0);

		code.setString("abc");
		fire(activation, "Activate");
		shown("Activation Code should be 8 digits");

		code.setString("abcdefgh");
		fire(activation, "Activate");
		shown("Invalid activation code");
	}

}
