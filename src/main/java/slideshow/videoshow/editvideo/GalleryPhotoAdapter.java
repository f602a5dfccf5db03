/*
 * Backs a list view of chosen photos: each row inflates the galleryframe layout, shows the item's
 * thumbnail scaled with ScalingUtilities to fit within 60 by 60, and has a close button. When no
 * usable thumbnail comes back, getView asks the PhotoUploadController to drop that selection and
 * shows a toast. The close button removes the row here first, then from the controller, by index
 * into getAddPhotoSelected when the position is within that list's size and by object otherwise.
 */
package slideshow.videoshow.editvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnedor.obj.Dimension;
import com.valnedor.util.ScalingUtilities;

import java.util.ArrayList;

public class GalleryPhotoAdapter extends BaseAdapter {

	ArrayList<PhotoUpload> listPhoto;
	Context mContext;
	PhotoUploadController mPhotoUpController;

	public GalleryPhotoAdapter(Context c, PhotoUploadController controller) {
		mContext = c;
		listPhoto = new ArrayList<PhotoUpload>();
		mPhotoUpController = controller;
	}

	@Override
	public int getCount() {
		return listPhoto.size();
	}

	@Override
	public PhotoUpload getItem(int position) {
		return listPhoto.get(position);
	}

	/**
	 * Every row reports id 0, so rows can only be told apart by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void add(PhotoUpload bd) {
		listPhoto.add(bd);
		notifyDataSetChanged();
	}

	private void remove(PhotoUpload d) {
		listPhoto.remove(d);
		notifyDataSetChanged();
	}

	/**
	 * Caches child views in the row's tag so a recycled row skips findViewById; getView fills only
	 * photoFrame and close, leaving the other fields null.
	 */
	static class ViewHolder {
		ImageView photoFrame;
		TextView title;
		TextView detail;
		Button next;
		Button prev;
		Button close;
	}

	/**
	 * ArrayList.remove throws IndexOutOfBoundsException for an index outside the list; otherwise
	 * the removed item is returned after the view is refreshed.
	 */
	public PhotoUpload removeIndex(int i) {
		PhotoUpload p2 = listPhoto.remove(i);
		notifyDataSetChanged();
		return p2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.galleryframe, null, false);
			holder = new ViewHolder();
			holder.photoFrame = (ImageView) row.findViewById(R.id.galleryitem);
			holder.close = (Button) row.findViewById(R.id.close);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final PhotoUpload pu = getItem(position);
		final int pos = position;
		Dimension maxDimen = new Dimension(60, 60);
		mContext.getContentResolver();
		Uri.parse(pu.getOriginalPhotoUri().toString());
		Bitmap unscaledBitmap = pu.getThumbnailImage(mContext);
		Bitmap scaledBitmap = null;
		if (unscaledBitmap != null && unscaledBitmap.getWidth() != -1
				&& unscaledBitmap.getHeight() != -1) {
			Dimension originalDimen = new Dimension(
					unscaledBitmap.getWidth(), unscaledBitmap.getHeight());
			Dimension returnDimen = ScalingUtilities.getScaledDimension(
					originalDimen, maxDimen);
			scaledBitmap = ScalingUtilities
					.createScaledBitmap(unscaledBitmap, returnDimen.width,
							returnDimen.height,
							ScalingUtilities.ScalingLogic.FIT);
			// The unscaled thumbnail is recycled once the scaled copy exists, releasing its pixel
			// memory before the next row binds.
			unscaledBitmap.recycle();
		}

		if (scaledBitmap != null && scaledBitmap.getWidth() != -1
				&& scaledBitmap.getHeight() != -1)
			holder.photoFrame.setImageBitmap(scaledBitmap);
		else {
			// No image is set on this path, so a recycled row keeps showing whatever thumbnail it
			// last held.
			mPhotoUpController.removeSelection(pu);
			Toast.makeText(mContext, "Invalid photo selected",
					Toast.LENGTH_SHORT).show();
		}

		// A new listener replaces the old one on every bind, so a recycled row's button always
		// acts on the position it was last bound to.
		holder.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeIndex(pos);
				// The check runs after the local removal; with pos 4 and three entries in
				// getAddPhotoSelected, pu is removed by object instead.
				if (pos < mPhotoUpController.getAddPhotoSelected().size())
					mPhotoUpController.removeAddedPhoto2(pos);
				else
					mPhotoUpController.removeAddedSelect(pu);
			}
		});

		return row;
	}

}
