/*
 * Lists every video in the external media store. A tap opens CutVideoActivity when the "action"
 * extra is "cut", and AddTextActivity for any other value or none. The video's file path goes
 * along as "filepath". The list stays open underneath, since finish is never called.
 */
package slideshow.videoshow.editvideo;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnedor.util.Utils;

/**
 * Lists the store's videos; a tap opens the editor that the "action" extra names.
 */
public class ListViewSelectVideoActivity extends ActionBarActivity {
	MediaStoreAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		final String action = getIntent().getStringExtra("action");
		mAdapter = new MediaStoreAdapter(this);
		mAdapter.addAll(MediaStoreAdapter.query(getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Class<?> editor = "cut".equals(action) ? CutVideoActivity.class : AddTextActivity.class;
				Intent intent = new Intent(ListViewSelectVideoActivity.this, editor);
				// The path comes from the store's data column and is null when the query finds no
				// row for the Uri.
				intent.putExtra("filepath", Utils.getPathFromContentUri(getContentResolver(), mAdapter.getItem(position)));
				startActivity(intent);
			}
		});
	}
}
