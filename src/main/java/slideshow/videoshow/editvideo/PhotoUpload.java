package slideshow.videoshow.editvideo;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A picked item of the media store, known by its Uri.
 */
public class PhotoUpload {
	private final Uri mOriginalPhotoUri;

	public PhotoUpload(Uri uri) {
		mOriginalPhotoUri = uri;
	}

	public Uri getOriginalPhotoUri() {
		return mOriginalPhotoUri;
	}

	/** The store's thumbnail of the photo, or null when it has none. */
	public Bitmap getThumbnailImage(Context context) {
		try {
			return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
					ContentUris.parseId(mOriginalPhotoUri), MediaStore.Images.Thumbnails.MINI_KIND, null);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
