/*
 * Stand-in for the phone's camera interface (JSR-135 VideoControl), which MicroEmulator does not
 * have: only the members the MIDlet calls. The camera itself is the Player in stubs' Manager.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	int USE_GUI_PRIMITIVE = 0;

	Object initDisplayMode(int mode, Object arg);

	byte[] getSnapshot(String imageType) throws MediaException;

}
