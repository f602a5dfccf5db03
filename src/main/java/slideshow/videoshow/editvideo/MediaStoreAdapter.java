/*
 * Holds Uris, which may be media store items or file Uris, and turns each one into a row showing
 * its file name and a small thumbnail. query lists a store table as one Uri per _id. getView looks
 * up the item's path and chooses the thumbnail source by the Uri's scheme and table. Both lookups
 * run inside getView on every call.
 */
package slideshow.videoshow.editvideo;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnedor.util.FileUtilsStatic;
import com.valnedor.util.Utils;

import java.util.ArrayList;

/**
 * The pickers' rows: one item of the media store (or a file Uri) with its thumbnail and name.
 */
public class MediaStoreAdapter extends ArrayAdapter<Uri> {
	private final ContentResolver mResolver;

	public MediaStoreAdapter(Context context) {
		super(context, 0);
		mResolver = context.getContentResolver();
	}

	/** The Uris of every item the store holds under the given table Uri. */
	public static ArrayList<Uri> query(ContentResolver resolver, Uri table) {
		ArrayList<Uri> items = new ArrayList<Uri>();
		Cursor cursor = resolver.query(table, new String[] { BaseColumns._ID }, null, null, null);
		if (cursor != null) {
			// Each row's _id is appended to the table Uri, giving the content Uri that the path
			// and thumbnail lookups later take.
			while (cursor.moveToNext())
				items.add(ContentUris.withAppendedId(table, cursor.getLong(0)));
			cursor.close();
		}
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.picker_item, parent, false);
		Uri uri = getItem(position);
		// A null path, such as a store row without data, shows an empty name.
		String path = Utils.getPathFromContentUri(mResolver, uri);
		((TextView) row.findViewById(R.id.title)).setText(path == null ? "" : FileUtilsStatic.URItoFileName(path));
		((ImageView) row.findViewById(R.id.icon)).setImageBitmap(thumbnail(uri, path));
		return row;
	}

	private Bitmap thumbnail(Uri uri, String path) {
		try {
			if ("file".equals(uri.getScheme())) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// File Uris are decoded directly at a quarter of each side; store items use the
				// store's micro thumbnails.
				options.inSampleSize = 4;
				return BitmapFactory.decodeFile(path, options);
			}
			long id = ContentUris.parseId(uri);
			// Uris under the video table get video thumbnails; every other store Uri is treated as
			// an image.
			if (uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()))
				return MediaStore.Video.Thumbnails.getThumbnail(mResolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
			return MediaStore.Images.Thumbnails.getThumbnail(mResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
