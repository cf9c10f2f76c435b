/**
 * Shows the waiting message on the upload form's INFO screen, then runs the upload on this thread
 * with the form's bytes and its current URL.
 */
final class UploadTask implements Runnable {

	private final UploadForm uploadForm;

	UploadTask(UploadForm uploadForm) {
		this.uploadForm=uploadForm;
	}

	public final void run() {
		UploadForm.getInfoForm(uploadForm).deleteAll();
		UploadForm.getInfoForm(uploadForm).append("Uploading, please wait... \n");
		J2MEFaceMatchMidlet.display.setCurrent(UploadForm.getInfoForm(uploadForm));
		uploadForm.upload(UploadForm.getImageData(uploadForm), uploadForm.url);
	}

}
