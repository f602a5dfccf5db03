package slideshow.videoshow.editvideo;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives the screens its context and holds the pickers' selection.
 */
public class VideoShowApp extends Application {
	private static Context appContext;
	private PhotoUploadController mPhotoUploadController;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		mPhotoUploadController = new PhotoUploadController();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public PhotoUploadController getPhotoUploadController() {
		return mPhotoUploadController;
	}
}
