/*
 * Loads the selected demo image as a resource on a background thread and shows it in a
 * PhotoFrameCanvas without SignUp. Back on that canvas returns to the demo list. Any exception is
 * shown on DemoForm's info form instead.
 */
import javax.microedition.lcdui.Image;

final class LoadTask implements Runnable {

	private final DemoForm demoForm;

	LoadTask(DemoForm demoForm) {
		this.demoForm=demoForm;
	}

	public final void run() {
		try {
			DemoForm.setDemoImage(demoForm, Image.createImage(DemoForm.getSelectedDemo(demoForm)));
			byte[] data=new byte[1];
			DemoForm.setFaceCanvas(demoForm, new PhotoFrameCanvas(2, data,".jpg",DemoForm.getDemoList(demoForm),null,true));
			DemoForm.getFaceCanvas(demoForm).showPhoto(DemoForm.getDemoImage(demoForm),null);
			DemoForm.getDisplay(demoForm).setCurrent(DemoForm.getFaceCanvas(demoForm));
		} catch (Exception e) {
			DemoForm.getInfoForm(demoForm).deleteAll();
			DemoForm.getInfoForm(demoForm).append("Error - Exception:\n"+e.toString());
			DemoForm.getDisplay(demoForm).setCurrent(DemoForm.getInfoForm(demoForm));
		}
	}

}
