package slideshow.videoshow.editvideo;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valnedor.util.Utils;

import org.lucasr.twowayview.TwoWayView;

import java.util.ArrayList;

/**
 * Video picker for merging: a tap adds the video to the selection and to the tray. Done opens the
 * merge screen when started from Home ("ACTION" = "Home"), else returns the videos picked here:
 * "items" (their store Uris) and "array" (their file paths, in the same order).
 */
public class UserVideosFragment extends ActionBarActivity {
	PhotoUploadController mController;
	GalleryPickApdater mTrayAdapter;
	MediaStoreAdapter mStoreAdapter;
	ArrayList<PhotoUpload> mPickedHere = new ArrayList<PhotoUpload>();
	boolean mFromHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker);
		mController = PhotoUploadController.getFromContext(this);
		mFromHome = "Home".equals(getIntent().getStringExtra("ACTION"));
		if (mFromHome)
			mController.getAddSelected().clear();
		mTrayAdapter = new GalleryPickApdater(this, mController);
		for (PhotoUpload video : mController.getAddSelected())
			mTrayAdapter.add(video);
		((TwoWayView) findViewById(R.id.tray)).setAdapter(mTrayAdapter);

		mStoreAdapter = new MediaStoreAdapter(this);
		mStoreAdapter.addAll(MediaStoreAdapter.query(getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(mStoreAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoUpload video = new PhotoUpload(mStoreAdapter.getItem(position));
				mController.addSelected(video);
				mTrayAdapter.add(video);
				mPickedHere.add(video);
			}
		});
		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFromHome) {
					startActivity(new Intent(UserVideosFragment.this, MergeVideoSlideshow.class));
				} else {
					ArrayList<String> items = new ArrayList<String>();
					ArrayList<String> paths = new ArrayList<String>();
					for (PhotoUpload video : mPickedHere) {
						// a pick closed in the tray has left the selection
						if (mController.getAddSelected().contains(video)) {
							items.add(video.getOriginalPhotoUri().toString());
							paths.add(Utils.getPathFromContentUri(getContentResolver(), video.getOriginalPhotoUri()));
						}
					}
					Intent result = new Intent();
					result.putStringArrayListExtra("items", items);
					result.putStringArrayListExtra("array", paths);
					setResult(RESULT_OK, result);
				}
				finish();
			}
		});
	}
}
