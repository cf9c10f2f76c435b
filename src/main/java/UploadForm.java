/*
 * Shows the sign-up upload address, built from the image extension and the email, and on Upload
 * posts the image bytes to it from a background thread. The constructor percent-encodes both
 * values into the query and makes the form current at once. Upload starts an UploadTask, which
 * calls upload. That method sends the bytes as the POST body, reads the whole reply and shows it
 * on the INFO form, or shows the error there. Back, and Ok on the INFO form, return to the
 * previous screen.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class UploadForm extends Form implements CommandListener {

	private Displayable previousScreen;
	private Form infoForm;
	/**
	 * Package-visible so UploadTask can read it; it is reloaded from the text field on each
	 * Upload.
	 */
	String url;

	private byte[] imageData;
	private TextField urlField;	

	private Command 
		backCommand=new Command("Back",Command.BACK,1),		
		okCommand=new Command("Ok",Command.OK,3),
		uploadCommand=new Command("Upload",Command.BACK,2);		

	public UploadForm(byte[] imageData,String imageExtension,Displayable previousScreen,String email) {
		super("Upload Face To Server - ");
		this.previousScreen=previousScreen;
		this.imageData=imageData;
		url="http://upload.example/FaceMatch/handleUploadImagePost.php"+"?ext="+encodeParam(imageExtension)+"&e="+encodeParam(email);		
                
		// The field is read-only, holds at least 120 characters and is never shorter than the URL.
		urlField=new TextField("Sign Up: ", url, Math.max(120, url.length()), TextField.URL | TextField.UNEDITABLE);

		infoForm=new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		this.addCommand(backCommand);
		this.addCommand(uploadCommand);	
		this.append(urlField);
		this.setCommandListener(this);
		J2MEFaceMatchMidlet.display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c==uploadCommand) {
			url=urlField.getString();
			// Only the scheme is checked, and case is ignored. The previous screen is shown at
			// once, and UploadTask then switches to the INFO form.
			if (url.toLowerCase().startsWith("http://")) {
				UploadTask uploadTask = new UploadTask(this);
				new Thread(uploadTask).start();	
				J2MEFaceMatchMidlet.display.setCurrent(previousScreen);
			}else {
				infoForm.deleteAll();
				infoForm.append("Missing http:// ?");
				J2MEFaceMatchMidlet.display.setCurrent(infoForm);
			}
		}else if (c==backCommand) {
			J2MEFaceMatchMidlet.display.setCurrent(previousScreen);
		}else if (c==okCommand) {
			J2MEFaceMatchMidlet.display.setCurrent(previousScreen);
		}    		
	}

	/**
	 * Runs on UploadTask's thread. On success or on an IOException it ends on the INFO form; other
	 * exceptions are not caught here.
	 */
	public final void upload(byte[] rawData, String url) {
		HttpConnection c=null;
		OutputStream os = null;
		DataInputStream in = null;
		try  {
			c=(HttpConnection)Connector.open(url,Connector.READ_WRITE);
			c.setRequestMethod("POST");
			c.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
			c.setRequestProperty("Content-Type","image/png");
			c.setRequestProperty("Content-Length", String.valueOf(rawData.length)); 
			os = c.openOutputStream();
			os.write(rawData);
			// Asking for the response code completes the request, so the body has to be written
			// before this call.
			int rc=c.getResponseCode(); 
			// 100 is HTTP "Continue"
			if (rc!=HttpConnection.HTTP_OK&&rc!=100) {
				throw new IOException("HTTP response code: "+rc);
			}
			in =c.openDataInputStream();
			int tmp = -1;
			StringBuffer sb = new StringBuffer();
			// Each byte is widened to one char, which keeps ASCII replies intact.
			while ((tmp = in.read()) != -1 ) {
		        	sb.append((char)tmp);
	        	}
			String resp = sb.toString();
			this.infoForm.deleteAll();
			this.infoForm.append(resp);			
			J2MEFaceMatchMidlet.display.setCurrent(this.infoForm);
		} catch (IOException ioe) {
		    infoForm.deleteAll();
		    infoForm.append("Error - Exception:\n"+ioe.toString());
		    J2MEFaceMatchMidlet.display.setCurrent(infoForm);
		} finally {
			try {
				if (in!=null) in.close();
				if (os!=null) os.close();
				if (c!=null) c.close();
			} catch (IOException ioe) {
			}
		}
    	}

	static Form getInfoForm(UploadForm form) {
		return form.infoForm;
	}

	/**
	 * Letters, digits and - _ . ~ are kept; every other UTF-8 byte becomes %XX in upper-case hex,
	 * e.g. a space gives %20 and é (C3 A9) gives %C3%A9. The platform default charset is used if
	 * UTF-8 is unsupported.
	 */
	private static String encodeParam(String s) {
		byte[] b;
		try {
			b=s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			b=s.getBytes();
		}
		String hex="0123456789ABCDEF";
		StringBuffer sb=new StringBuffer();
		for (int i=0;i<b.length;i++) {
			// The mask turns the signed byte into 0-255, so the hex lookups index correctly.
			int ch=b[i]&0xFF;
			if ((ch>='a'&&ch<='z')||(ch>='A'&&ch<='Z')||(ch>='0'&&ch<='9')||ch=='-'||ch=='_'||ch=='.'||ch=='~') {
				sb.append((char)ch);
			} else {
				sb.append('%');
				sb.append(hex.charAt(ch>>4));
				sb.append(hex.charAt(ch&15));
			}
		}
		return sb.toString();
	}

	static byte[] getImageData(UploadForm form) {
		return form.imageData;
	}

}
