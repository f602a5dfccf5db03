/*
 * Fills one grid with the store's images, followed by the image files of each extra folder, and
 * keeps the picked Uris in mPicked in tap order. A tap toggles an item by first trying to remove
 * it. Done returns the picked Uris as strings and finishes. The tray of the shared picker layout
 * is hidden here.
 */
package slideshow.videoshow.editvideo;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;

/**
 * Multi-select of the store's photos and of the images in the folders that the extra
 * "additionalBuiltInFolders" names. A tap toggles a photo; Done returns "items" (the picked Uris,
 * in pick order).
 */
public class ActivityMultiPickerExt extends ActionBarActivity {
	static final String[] IMAGE_EXTENSIONS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	MediaStoreAdapter mAdapter;
	ArrayList<Uri> mPicked = new ArrayList<Uri>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker);
		findViewById(R.id.tray).setVisibility(View.GONE);
		mAdapter = new MediaStoreAdapter(this);
		mAdapter.addAll(MediaStoreAdapter.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
		String[] folders = getIntent().getStringArrayExtra("additionalBuiltInFolders");
		if (folders != null)
			for (String folder : folders)
				mAdapter.addAll(imagesIn(new File(folder)));
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Uri uri = mAdapter.getItem(position);
				// remove returns false when the Uri was not yet picked, so this one call both
				// unpicks the item and tells which way the toggle went.
				boolean picked = !mPicked.remove(uri);
				if (picked)
					mPicked.add(uri);
				view.setBackgroundColor(picked ? Color.rgb(0x90, 0xCA, 0xF9) : Color.TRANSPARENT);
			}
		});
		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> items = new ArrayList<String>();
				for (Uri uri : mPicked)
					items.add(uri.toString());
				Intent result = new Intent();
				result.putStringArrayListExtra("items", items);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	static ArrayList<Uri> imagesIn(File folder) {
		ArrayList<Uri> images = new ArrayList<Uri>();
		// listFiles gives null for a missing or unreadable folder, which then adds nothing. Names
		// are matched in lower case, so "A.JPG" is taken.
		File[] files = folder.listFiles();
		if (files != null)
			for (File file : files)
				for (String extension : IMAGE_EXTENSIONS)
					if (file.getName().toLowerCase().endsWith(extension))
						images.add(Uri.fromFile(file));
		return images;
	}
}
