/*
 * Backs a list view of selected videos, using the same row handling as the photo adapter. Each
 * row's image is the MediaStore micro-kind video thumbnail, looked up by the numeric id in the
 * last path segment of the item's original URI and scaled with ScalingUtilities to fit within 60
 * by 60. Items with no usable thumbnail are dropped from the PhotoUploadController's selection,
 * with a toast. The close button removes the row here, then from the controller: by index into
 * getAddSelected when the position is within its size, otherwise by object.
 */
package slideshow.videoshow.editvideo;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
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

public class GalleryPickApdater extends BaseAdapter {
	public GalleryPickApdater(Context c, PhotoUploadController controller) {
		mContext = c;
		mPhotoUpController = controller;
		listPhoto = new ArrayList<PhotoUpload>();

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
		ContentResolver cr = mContext.getContentResolver();
		Uri uripath = Uri.parse(pu.getOriginalPhotoUri().toString());
		// Long.valueOf throws NumberFormatException when the URI's last segment is not a number,
		// so every item must carry a media-store id URI.
		Bitmap unscaledBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr,
				Long.valueOf(uripath.getLastPathSegment()),
				MediaStore.Video.Thumbnails.MICRO_KIND, null);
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
			// Recycling the micro thumbnail after the scaled copy is made frees its memory for the
			// next row.
			unscaledBitmap.recycle();
		}

		if (scaledBitmap != null && scaledBitmap.getWidth() != -1
				&& scaledBitmap.getHeight() != -1)
			holder.photoFrame.setImageBitmap(scaledBitmap);
		else {
			// The image view is left untouched here, so a recycled row keeps its previous
			// thumbnail.
			mPhotoUpController.removeSelection(pu);
			Toast.makeText(mContext, "Invalid video selected",
					Toast.LENGTH_SHORT).show();
		}

		// The listener is rebuilt on every bind so it captures this row's current position and
		// item.
		holder.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeIndex(pos);
				// Positions below the size of getAddSelected are treated as indexes into that
				// list; with two entries and pos 2, pu is removed by object instead.
				if (pos < mPhotoUpController.getAddSelected().size())
					mPhotoUpController.removeAddedList(pos);
				else
					mPhotoUpController.removeAddedSelect(pu);
			}
		});

		return row;
	}

	@Override
	public int getCount() {
		return listPhoto.size();
	}

	@Override
	public PhotoUpload getItem(int position) {
		return listPhoto.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0, so position is the only way to identify a row.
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
	 * Holds the row's views in its tag; only photoFrame and close are ever assigned.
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
	 * Throws IndexOutOfBoundsException for a bad index; otherwise refreshes the list and returns
	 * the removed item.
	 */
	public PhotoUpload removeIndex(int i) {
		PhotoUpload p2 = listPhoto.remove(i);
		notifyDataSetChanged();
		return p2;
	}

	Context mContext;
	ArrayList<PhotoUpload> listPhoto;
	PhotoUploadController mPhotoUpController;
}
