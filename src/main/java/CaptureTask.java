/**
 * Runs CameraForm.captureImage for one form on another thread.
 */
final class CaptureTask implements Runnable {

	private final CameraForm cameraForm;

	CaptureTask(CameraForm cameraForm) {
		this.cameraForm=cameraForm;
	}

	public final void run() {
		CameraForm.captureImage(cameraForm);	
	}

}
