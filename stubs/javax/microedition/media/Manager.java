/*
 * Stand-in for the phone's camera. MicroEmulator has no camera: its Manager gives no Player for a
 * capture locator. This Manager shadows it (it must come ahead of MicroEmulator's jars on the class
 * path) with the members the MIDlet calls. The camera sees the picture file that the JVM property
 * camera.picture names; without it there is no camera and createPlayer throws, as on such a phone.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

public final class Manager {

	private static final String PICTURE_PROPERTY = "camera.picture";

	public static String[] getSupportedContentTypes(String protocol) {
		String picture = System.getProperty(PICTURE_PROPERTY);
		if (picture == null || (protocol != null && !"capture".equals(protocol))) {
			return new String[0];
		}
		return new String[] {contentType(picture)};
	}

	public static String[] getSupportedProtocols(String contentType) {
		String picture = System.getProperty(PICTURE_PROPERTY);
		if (picture == null || (contentType != null && !contentType.equals(contentType(picture)))) {
			return new String[0];
		}
		return new String[] {"capture"};
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		String picture = System.getProperty(PICTURE_PROPERTY);
		if (picture == null || !("capture://image".equals(locator) || "capture://video".equals(locator))) {
			throw new MediaException("Cannot create a Player for " + locator);
		}
		return new Camera(contentType(picture), Files.readAllBytes(new File(picture).toPath()));
	}

	private static String contentType(String picture) {
		return picture.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
	}

	/** A camera that always sees the same picture: the viewfinder shows it, a snapshot returns its bytes. */
	private static final class Camera extends BasicPlayer implements VideoControl {

		private final String contentType;
		private final byte[] picture;

		Camera(String contentType, byte[] picture) {
			this.contentType = contentType;
			this.picture = picture;
		}

		public void realize() {
			setState(REALIZED);
		}

		public void close() {
			setState(CLOSED);
		}

		public String getContentType() {
			return contentType;
		}

		public Control getControl(String controlType) {
			return controlType.endsWith("VideoControl") ? this : null;
		}

		public Control[] getControls() {
			return new Control[] {this};
		}

		/**
		 * mode and arg are ignored here. JSR-135 returns an Item only for USE_GUI_PRIMITIVE.
		 */
		public Object initDisplayMode(int mode, Object arg) {
			return new ImageItem(null, Image.createImage(picture, 0, picture.length), ImageItem.LAYOUT_CENTER, "viewfinder");
		}

		/**
		 * imageType is ignored here. JSR-135 encodes the snapshot in the format it asks for.
		 */
		public byte[] getSnapshot(String imageType) {
			return picture;
		}

	}

}
