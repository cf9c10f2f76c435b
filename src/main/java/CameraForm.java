/*
 * Lets the user pick a snapshot encoding, shows a live camera viewfinder inside this form, and
 * passes a captured still to PhotoFrameCanvas. The constructor shows the encoding list first.
 * Choosing Go, or selecting an item, creates, realizes and starts the player and then shows this
 * form. Capture then runs captureImage on a separate thread through CaptureTask. The player, video
 * control and chosen encoding are fields that commandAction sets and captureImage reads later.
 * Errors at each step appear on a shared INFO form whose Ok returns to the previous screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraForm extends Form implements CommandListener {

	private Displayable previousScreen;
	private Player player;
	private VideoControl videoControl;

	private Image snapshot;
	private byte[] snapshotData;
	private String selectedEncoding;
	private Form infoForm;
	private PhotoFrameCanvas frameCanvas;	
	private List encodingList;

	/**
	 * All five commands share one listener, and commandAction tells them apart by reference, so
	 * their labels and types play no part in routing.
	 */
	private Command 
		backCommand=new Command("Back",Command.BACK,1),
		stopCommand=new Command("Stop",Command.BACK,1),
		captureCommand=new Command("Capture",Command.BACK,2),
		goCommand=new Command("Go",Command.BACK,2),
		okCommand=new Command("Ok",Command.OK,3);

	public CameraForm(Displayable previousScreen) {
		super("Camera - ");
		this.previousScreen=previousScreen;
		

		infoForm=new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		encodingList = new List("select encoding", List.IMPLICIT);
		// A present value is split on single spaces; e.g. "a b" gives the entries "a" and "b", and
		// two adjacent spaces give an empty entry between them.
		String encoding = System.getProperty("video.snapshot.encodings");
		if (encoding != null) {
			int space=0, oldSpace=0;
			while ((space = encoding.indexOf(" ", oldSpace)) != -1) {
				encodingList.append(
					encoding.substring(oldSpace, space), null);
				oldSpace = space + 1;
			}
			// The text after the last space, or the whole value when there is no space, is
			// appended outside the loop.
			encodingList.append(encoding.substring(oldSpace), null);
		} else {
			encodingList.append("default", null);
		}    
		encodingList.addCommand(goCommand);
		encodingList.addCommand(backCommand);
		encodingList.setCommandListener(this);
		// The list is shown first, not this form; this form appears only after a player has
		// started.
		J2MEFaceMatchMidlet.display.setCurrent(encodingList);
		addCommand(captureCommand);
		addCommand(stopCommand);
		this.setCommandListener(this);
	}

	/**
	 * Handles commands from this form, the encoding list and the INFO form.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c==stopCommand) {
			try {
				player.stop();
				player.close();
				J2MEFaceMatchMidlet.display.setCurrent(previousScreen);
			} catch (Exception e) {
				infoForm.deleteAll();
				infoForm.append("Error - Exception:\n"+e.toString());
				J2MEFaceMatchMidlet.display.setCurrent(infoForm);
			}			
		}else if (c==captureCommand) {
			infoForm.deleteAll();
			infoForm.append("Capturing, please wait... \n");
			J2MEFaceMatchMidlet.display.setCurrent(infoForm);
			// The snapshot is taken on its own thread, so this handler returns at once while the
			// "please wait" form is showing.
			CaptureTask captureTask=new CaptureTask(this);
			new Thread(captureTask).start();	
		}else if (c==okCommand) {
			J2MEFaceMatchMidlet.display.setCurrent(previousScreen);
		}else if (c==List.SELECT_COMMAND || c==goCommand) {
			selectedEncoding = encodingList.getString(
					encodingList.getSelectedIndex());
			this.setTitle(selectedEncoding);
			try {
				// When the image capture locator cannot be opened, the video locator is tried; a
				// failure of that second attempt goes to the outer catches.
				try {						
					player = Manager.createPlayer("capture://image");				
				} catch (Exception e) {						
					player = Manager.createPlayer("capture://video");				
				}
				// The player is realized before getControl is asked for the VideoControl.
				player.realize();				
				videoControl = (VideoControl)player.getControl(
									"VideoControl");
				if (videoControl != null) {
					// With USE_GUI_PRIMITIVE and a null argument, the control returns an LCDUI
					// Item, which is appended here as the viewfinder.
					Item videoItem = (Item) videoControl.initDisplayMode(
						VideoControl.USE_GUI_PRIMITIVE, null);
					this.append(videoItem);
				}											
				player.start();
				J2MEFaceMatchMidlet.display.setCurrent(this);
			} catch (MediaException me) {
				infoForm.deleteAll();
				infoForm.append("Error - MediaException:\n"+me.toString());
				J2MEFaceMatchMidlet.display.setCurrent(infoForm);
			} catch (Exception e) {
				infoForm.deleteAll();
				infoForm.append("Error: no camera? - Exception:\n"+e.toString());
				J2MEFaceMatchMidlet.display.setCurrent(infoForm);
			}
		}else if (c==backCommand) {
			J2MEFaceMatchMidlet.display.setCurrent(previousScreen);
		}
	}

	/**
	 * Runs on CaptureTask's thread and works on the form's fields directly. Any encoding name
	 * containing "png", in any case, gives ".png"; every other name gives ".jpg".
	 */
	static void captureImage(CameraForm form) {
		try {		
			String fileExtension=".jpg";
			if (form.selectedEncoding.toLowerCase().indexOf("png")!=-1)
				fileExtension=".png";
			form.selectedEncoding="default";
			if (form.selectedEncoding == "default") {
			    form.snapshotData = form.videoControl.getSnapshot(null);
			} else {
			    form.snapshotData = form.videoControl.getSnapshot(
					  form.selectedEncoding);
			}
			// The bytes are decoded for display, but the raw bytes are also passed on, because an
			// upload sends them as they are.
			form.snapshot= Image.createImage(form.snapshotData, 0, form.snapshotData.length);
			// The player is passed so that Back on the canvas can restart it, and false keeps the
			// SignUp command.
			form.frameCanvas=new PhotoFrameCanvas(2,form.snapshotData,fileExtension,form,form.player,false);
			form.frameCanvas.showPhoto(form.snapshot,null);
			J2MEFaceMatchMidlet.display.setCurrent(form.frameCanvas);
		} catch (Exception e) {
			form.infoForm.deleteAll();
			form.infoForm.append("Error: in captureImage - Exception:\n"+e.toString());
			J2MEFaceMatchMidlet.display.setCurrent(form.infoForm);
		}
	}

}
