/*
 * Shows a still face photo, rotated and resized to 120x160, centred inside a tiled border, and
 * offers matching and sign-up from it. showPhoto draws everything once into an off-screen buffer
 * the size of the canvas, and paint only copies that buffer. FastMatch and BestMatch hand the
 * processed photo to FaceMatchForm. SignUp opens an email form whose Done starts an UploadForm
 * with the original encoded bytes. Back restarts the camera player when one was given, then
 * returns to the previous screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

final class PhotoFrameCanvas extends Canvas implements CommandListener {

	/**
	 * Encoded bytes as received; they are never decoded here and are handed to UploadForm as they
	 * are.
	 */
	private byte[] imageData;
	private String imageExtension;
	private Displayable previousScreen;
	/**
	 * Null when the photo does not come from a live camera, and Back then skips the restart.
	 */
	private Player player=null;

	/**
	 * photo is the rotated 120x160 image used for matching; scaledPhoto is what gets drawn, and it
	 * is shrunk only when the canvas is smaller.
	 */
	private Image photo;
	private Image scaledPhoto;
	private int frameStyle=2;   // no frame=0  simple frame=1   tiled frame=2
	private Image frameBuffer;
	private Image cornerTile;
	/**
	 * Set by showPhoto: the photo's top-left within the buffer and its drawn width and height.
	 */
	private int offsetX, offsetY, frameWidth, frameHeight;

	private Form infoForm;
	private Form emailForm;
	/**
	 * When true, the SignUp command is not added.
	 */
	private boolean matchOnly;

	private TextField emailField;
	private Command 
		backCommand=new Command("Back",Command.BACK,1),
		fastMatchCommand = new Command("FastMatch", Command.SCREEN, 2),
		bestMatchCommand = new Command("BestMatch", Command.SCREEN, 2),
		signUpCommand = new Command("SignUp", Command.SCREEN, 2),
		okCommand=new Command("Ok",Command.OK,3),
		doneCommand=new Command("Done",Command.OK,3);


	// the frame style argument is ignored; the tiled frame is always used
	PhotoFrameCanvas(int frameStyle,byte[] imageData,String imageExtension,Displayable previousScreen,Player player,boolean matchOnly) {
		this.imageData=imageData;
		this.imageExtension=imageExtension;
		this.previousScreen=previousScreen;
		this.player=player;
		this.matchOnly=matchOnly;
		// The buffer takes the canvas size at construction, and showPhoto centres the photo within
		// that size.
		frameBuffer = Image.createImage(getWidth(), getHeight());

		infoForm=new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		emailForm=new Form("Email -");
		emailForm.addCommand(doneCommand);
		emailField=new TextField("My Email: ","",50,TextField.EMAILADDR);
		emailForm.append(emailField);
		emailForm.append("By SignUp, this image will be used as the temporary master face for your testing purpose. In order to build your own master face in the midlet package permanently, a high quality of straight front snapshot face (120x160) is needed. Type your email address above and upload your master face to our server. We'll build your own midlet for a $1.99 handling fee and email it to you.\n");
		emailForm.setCommandListener(this);		

		addCommand(backCommand);
	        addCommand(fastMatchCommand);
	        addCommand(bestMatchCommand);
		if (!matchOnly) addCommand(signUpCommand);
		setCommandListener(this);
	}

	public final void showPhoto(Image photo, String title) {		
		int w=photo.getWidth(),h=photo.getHeight();
		int[] buf = new int[w * h];
		int[] dest = new int[w * h];
		photo.getRGB(buf, 0, w, 0, 0, w, h);
		// rotate the image by 90 degrees
		for (int i = 0; i < h; i++)
			for (int j=0;j<w; j++)
				dest[i+(w-1-j)*h] =buf[i*w+j];		    	
		this.photo =Image.createRGBImage(dest, h, w, false);
		setTitle("Photo Frame:"+this.photo.getWidth()+"x"+this.photo.getHeight());

		// Any other size is resampled to exactly 120x160 without keeping the aspect ratio, so a
		// 160x120 capture needs no resampling once it is rotated.
		if (this.photo.getWidth()!=120 || this.photo.getHeight()!=160) {
			this.photo=normalizeSize(this.photo,120,160);
		}
		// The scale is in tenths and follows the tighter axis; e.g. a 176x208 canvas gives
		// min(14,13)=13, so no shrinking, while 100x120 gives min(8,7)=7 and a 84x112 photo.
		int scaleTenths = Math.min((getWidth()*10)/this.photo.getWidth(),
							(getHeight()*10)/this.photo.getHeight());
		// A larger canvas never enlarges the photo; it is drawn at its own size.
		if (scaleTenths < 10) {
			this.scaledPhoto = scaleImage(this.photo, scaleTenths, 10);
		} else {
			this.scaledPhoto = this.photo;
		}
		frameWidth = this.scaledPhoto.getWidth();
		frameHeight = this.scaledPhoto.getHeight();
		offsetX = (getWidth() - frameWidth) / 2;
		offsetY = (getHeight() - frameHeight) / 2;

		Graphics g = frameBuffer.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, frameBuffer.getWidth()+1, frameBuffer.getHeight()+1);
		// The translation makes the photo's top-left the origin, so drawFrame works in negative
		// coordinates around it.
		g.translate(offsetX, offsetY);
		drawFrame(g, frameStyle, frameWidth, frameHeight);
		g.drawImage(scaledPhoto, 0, 0,
					Graphics.TOP | Graphics.LEFT);

		J2MEFaceMatchMidlet.display.setCurrent(this);
	}

	/**
	 * Style 1 draws two grey rectangles. Style 2 draws a grey inner and outer rectangle with a 5x5
	 * tile repeated in the gap between them. Any other value draws nothing.
	 */
	private void drawFrame(Graphics g, int frameStyle, int frameWidth, int frameHeight) {
		if (frameStyle == 1) {
			g.setGrayScale(128);
			g.drawRect(-1, -1, frameWidth+1, frameHeight+1);
			g.drawRect(-2, -2, frameWidth+3, frameHeight+3);
		}
		if (frameStyle == 2) {
			// The tile is built on first use and reused by later showPhoto calls.
			if (cornerTile == null) {
				Image tile = Image.createImage(5, 5);
				Graphics tg = tile.getGraphics();
				tg.setColor(0xFFFFFF);
				tg.fillRect(0, 0, tile.getWidth(), tile.getHeight());
				tg.setColor(0x8000FF);
				tg.drawLine(2, 1, 2, 3);
				tg.drawLine(1, 2, 3, 2);
				cornerTile = tile;
			}
			int tw = cornerTile.getWidth(),
				th = cornerTile.getHeight();
			g.setGrayScale(128);
			g.drawRect(-1, -1,	frameWidth+1, frameHeight+1);
			// The outer rectangle leaves room for one tile on each side plus a one-pixel gap.
			g.drawRect(-tw-2, -th-2, frameWidth+tw*2+3, frameHeight+th*2+3);

			// The anchors set each corner tile just outside the photo's corner; e.g. BOTTOM|RIGHT
			// at (-1,-1) puts the tile above and to the left.
			g.drawImage(cornerTile, -1, -1,
					Graphics.BOTTOM | Graphics.RIGHT);	
			g.drawImage(cornerTile, -1, frameHeight+1,
					Graphics.TOP | Graphics.RIGHT);	
			g.drawImage(cornerTile, frameWidth+1, -1,
					Graphics.BOTTOM | Graphics.LEFT);	
			g.drawImage(cornerTile, frameWidth+1, frameHeight+1,
					Graphics.TOP | Graphics.LEFT);	

			// The side tiles start at half the leftover remainder so the run is centred; e.g.
			// height 160 with 5-pixel tiles leaves no remainder and draws 32 tiles starting at 0.
			for (int i = (frameHeight % th) / 2; i <= frameHeight - th; i += th) {
				g.drawImage(cornerTile, -1, i,
						Graphics.TOP | Graphics.RIGHT);	
				g.drawImage(cornerTile, frameWidth+1, i,
						Graphics.TOP | Graphics.LEFT);	
			}

			for (int i = (frameWidth % tw) / 2; i <= frameWidth - tw; i += tw) {
				g.drawImage(cornerTile, i, -1,
						Graphics.BOTTOM | Graphics.LEFT);	
				g.drawImage(cornerTile, i, frameHeight+1,
						Graphics.TOP | Graphics.LEFT);	
			}
		}
	}

	/**
	 * Copies the buffer, which holds both the frame and the photo, whatever the clip.
	 */
	public final void paint(Graphics g) {
		if (frameBuffer != null) {
			g.drawImage(frameBuffer, 0, 0,
				Graphics.TOP | Graphics.LEFT);
		}
	}  

	public final void commandAction(Command c, Displayable d) {
		if (c==fastMatchCommand) {
			// FaceMatchForm gets the rotated, resized photo, not the raw bytes; the last argument
			// is true for FastMatch and false for BestMatch.
			new FaceMatchForm(this.photo,imageExtension,this,true);
		}else if (c==bestMatchCommand) {
			new FaceMatchForm(this.photo,imageExtension,this,false);
		}else if (c==backCommand) {
			// If restarting the player fails, the INFO form is shown and the previous screen is
			// not.
			if (player!=null) {
				try {
					player.start();
				} catch (Exception e) {
					infoForm.deleteAll();
					infoForm.append("Error - Exception:\n"+e.toString());
					J2MEFaceMatchMidlet.display.setCurrent(infoForm);
					return;
				}
			}			
			J2MEFaceMatchMidlet.display.setCurrent(previousScreen);
		}else if (c==okCommand) {
			J2MEFaceMatchMidlet.display.setCurrent(previousScreen);
		}else if (c==signUpCommand) {
			J2MEFaceMatchMidlet.display.setCurrent(emailForm);
		}else if (c==doneCommand) {
			// An empty address shows an error alert for three seconds, after which the email form
			// returns.
			if (emailField.size()==0) {
				Alert a=new Alert("Email","Email Address should not be empty",null,AlertType.ERROR);
				a.setTimeout(3000);
				J2MEFaceMatchMidlet.display.setCurrent(a);		
			}else {
				// UploadForm makes itself current in its constructor, so nothing is set current
				// here.
				new UploadForm(imageData,imageExtension,this,emailField.getString());
				FaceMatchForm.cachedImage=this.photo;
			}
		}
	}

	/**
	 * Nearest-neighbour scaling by num/denom: each 1x1 clip is filled by shifting the whole source
	 * so that source column x*width/newWidth lands at x. E.g. 120 wide at 7/10 gives 84, and
	 * target column 10 takes source column 10*120/84=14.
	 */
	private static Image scaleImage(Image img, int num, int denom) {
		int width = img.getWidth(),
			height = img.getHeight();
		int newWidth = width * num / denom,
			newHeight = height * num / denom;
		Image newImg = Image.createImage(newWidth, newHeight);
		Graphics g = newImg.getGraphics();
		for (int x = 0; x < newWidth; x++) {
			for (int y = 0; y < newHeight; y++) {
				g.setClip(x, y, 1, 1);
				g.drawImage(img, 
					x - x * width / newWidth, 
					y - y * height / newHeight, 
					Graphics.TOP | Graphics.LEFT);
			}
		}
		return Image.createImage(newImg);
	}

	/**
	 * Uses the same per-pixel sampling as scaleImage, but to a fixed size, so the two axes scale
	 * independently.
	 */
	private static Image normalizeSize(Image sourceImg,int destWidth,int destHeight) {
		int width = sourceImg.getWidth(),
			height = sourceImg.getHeight();
		Image newImg = Image.createImage(destWidth, destHeight);
		Graphics g = newImg.getGraphics();
		for (int x = 0; x < destWidth; x++) {
			for (int y = 0; y < destHeight; y++) {
				g.setClip(x, y, 1, 1);
				g.drawImage(sourceImg, 
					x - x * width / destWidth, 
					y - y * height / destHeight, 
					Graphics.TOP | Graphics.LEFT);
			}
		}
		return Image.createImage(newImg);
	}

}
