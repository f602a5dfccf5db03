package slideshow.videoshow.editvideo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The pickers' selection, held by the application: the photos picked for the slideshow and the
 * videos picked for merging.
 */
public class PhotoUploadController {
	private final ArrayList<PhotoUpload> mAddPhotoSelected = new ArrayList<PhotoUpload>();
	private final ArrayList<PhotoUpload> mAddSelected = new ArrayList<PhotoUpload>();

	public static PhotoUploadController getFromContext(Context context) {
		return ((VideoShowApp) context.getApplicationContext()).getPhotoUploadController();
	}

	public List<PhotoUpload> getAddPhotoSelected() {
		return mAddPhotoSelected;
	}

	public List<PhotoUpload> getAddSelected() {
		return mAddSelected;
	}

	public void addPhotoSelected(PhotoUpload photo) {
		mAddPhotoSelected.add(photo);
	}

	public void addSelected(PhotoUpload video) {
		mAddSelected.add(video);
	}

	/** Drops the item from whichever selection holds it. */
	public void removeSelection(PhotoUpload item) {
		mAddPhotoSelected.remove(item);
		mAddSelected.remove(item);
	}

	public void removeAddedSelect(PhotoUpload item) {
		removeSelection(item);
	}

	public void removeAddedPhoto2(int position) {
		mAddPhotoSelected.remove(position);
	}

	public void removeAddedList(int position) {
		mAddSelected.remove(position);
	}
}
