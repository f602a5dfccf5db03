package slideshow.videoshow.editvideo;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import org.lucasr.twowayview.TwoWayView;

/**
 * Photo picker for the slideshow: a tap adds the photo to the selection and to the tray. Done
 * opens the slideshow when started from Home ("ACTION" = "Home"), else returns to the caller.
 */
public class UserPhotosFragment extends ActionBarActivity {
	PhotoUploadController mController;
	GalleryPhotoAdapter mTrayAdapter;
	MediaStoreAdapter mStoreAdapter;
	boolean mFromHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker);
		mController = PhotoUploadController.getFromContext(this);
		mFromHome = "Home".equals(getIntent().getStringExtra("ACTION"));
		// A slideshow begun from Home starts with no photos; the slideshow's own add keeps them.
		if (mFromHome)
			mController.getAddPhotoSelected().clear();
		mTrayAdapter = new GalleryPhotoAdapter(this, mController);
		for (PhotoUpload photo : mController.getAddPhotoSelected())
			mTrayAdapter.add(photo);
		((TwoWayView) findViewById(R.id.tray)).setAdapter(mTrayAdapter);

		mStoreAdapter = new MediaStoreAdapter(this);
		mStoreAdapter.addAll(MediaStoreAdapter.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(mStoreAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoUpload photo = new PhotoUpload(mStoreAdapter.getItem(position));
				mController.addPhotoSelected(photo);
				mTrayAdapter.add(photo);
			}
		});
		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFromHome)
					startActivity(new Intent(UserPhotosFragment.this, SlideShowActivity.class));
				else
					setResult(RESULT_OK);
				finish();
			}
		});
	}
}
