package hk.garnovia.games.camera;

public interface CameraViewInterface {
	// Called when an image is ready
	public void onBitmapReady();
}
