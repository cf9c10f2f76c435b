import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator in-process, as the phone would, and drives its screens. Headless
 * keeps the record stores in memory, and each test class has a JVM of its own, so each class starts
 * as a new install does.
 */
abstract class MidletTestCase {

	/**
	 * Taken once at start. backToOptions shows it again before every test.
	 */
	static List options;

	@BeforeClass
	public static void startMidlet() throws Exception {
		// With the system class loader the MIDlet's classes are the ones these tests use, so
		// J2MEFaceMatchMidlet.display is the emulator's own.
		Headless.main(new String[] {"--appclassloader", "system", "J2MEFaceMatchMidlet", "--propertiesjad", "J2MEFaceMatch.jad"});
		options = (List) titled("OPTIONS");
	}

	@Before
	public void backToOptions() throws Exception {
		// A test may leave any screen current. Without this, the next test's first wait could see
		// the wrong screen.
		J2MEFaceMatchMidlet.display.setCurrent(options);
		titled("OPTIONS");
	}

	/** Waits until the shown screen's title starts with the text, and returns that screen. */
	static Displayable titled(String title) throws InterruptedException {
		return waitFor(title, true);
	}

	/** Waits until the shown screen's title or content holds the text, and returns that screen. */
	static Displayable shown(String text) throws InterruptedException {
		return waitFor(text, false);
	}

	private static Displayable waitFor(String text, boolean title) throws InterruptedException {
		String seen = null;
		// 400 tries of 50 ms give a screen about 20 seconds to appear before the test fails.
		for (int i = 0; i < 400; i++) {
			// display can still be null while the MIDlet is starting.
			Displayable current = J2MEFaceMatchMidlet.display == null ? null : J2MEFaceMatchMidlet.display.getCurrent();
			seen = current == null ? null : text(current);
			if (seen != null && (title ? seen.startsWith(text) : seen.indexOf(text) != -1)) {
				return current;
			}
			Thread.sleep(50);
		}
		// The last text seen goes into the message, to show which screen was there instead.
		throw new AssertionError("not shown: " + text + "; shown: " + seen);
	}

	static String text(Displayable screen) {
		// A null title becomes "null" here rather than throwing.
		StringBuffer text = new StringBuffer(String.valueOf(screen.getTitle()));
		if (screen instanceof Alert) {
			text.append('\n').append(((Alert) screen).getString());
		} else if (screen instanceof List) {
			for (int i = 0; i < ((List) screen).size(); i++) {
				text.append('\n').append(((List) screen).getString(i));
			}
		} else if (screen instanceof Form) {
			for (int i = 0; i < ((Form) screen).size(); i++) {
				Item item = ((Form) screen).get(i);
				// Each item gives one line: its label, then its text with no separator. A null
				// label adds nothing.
				text.append('\n').append(item.getLabel() == null ? "" : item.getLabel());
				if (item instanceof StringItem) {
					text.append(((StringItem) item).getText());
				} else if (item instanceof TextField) {
					text.append(((TextField) item).getString());
				}
			}
		}
		return text.toString();
	}

	static Vector commandsOf(Displayable screen) throws Exception {
		// MIDP has no public way to list a screen's commands, so MicroEmulator's method is called
		// by reflection.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		return (Vector) getCommands.invoke(screen);
	}

	static String commands(Displayable screen) throws Exception {
		StringBuffer labels = new StringBuffer();
		// The labels are in the vector's order, each followed by a space, e.g. "Back FastMatch
		// BestMatch ".
		for (Object command : commandsOf(screen)) {
			labels.append(((Command) command).getLabel()).append(' ');
		}
		return labels.toString();
	}

	/** Fires the screen's command with this label, as the phone does when its key is pressed. */
	static void fire(Displayable screen, String label) throws Exception {
		Method getCommandListener = Displayable.class.getDeclaredMethod("getCommandListener");
		getCommandListener.setAccessible(true);
		for (Object command : commandsOf(screen)) {
			if (label.equals(((Command) command).getLabel())) {
				((CommandListener) getCommandListener.invoke(screen)).commandAction((Command) command, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen.getTitle());
	}

	/** Selects the list entry and fires the command with this label. */
	static void choose(Displayable list, String entry, String label) throws Exception {
		for (int i = 0; i < ((List) list).size(); i++) {
			if (entry.equals(((List) list).getString(i))) {
				((List) list).setSelectedIndex(i, true);
				fire(list, label);
				return;
			}
		}
		throw new AssertionError("no entry " + entry + " in " + list.getTitle());
	}

	/** OPTIONS, Demo, then Load on the demo face: the canvas with the face. */
	static Displayable loadDemo(String face) throws Exception {
		choose(options, "Demo", "Select");
		choose(titled("DemoFaces"), face, "Load");
		return titled("Photo Frame:120x160");
	}

	/** OPTIONS, Snapshot, then Go, with a camera that sees the picture (null: no camera). */
	static void startCamera(String picture) throws Exception {
		if (picture == null) {
			// With no property the camera is absent, so createPlayer throws MediaException.
			System.clearProperty("camera.picture");
		} else {
			System.setProperty("camera.picture", picture);
		}
		choose(options, "Snapshot", "Select");
		choose(titled("select encoding"), "default", "Go");
	}

}
