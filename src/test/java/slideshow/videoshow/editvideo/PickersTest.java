/*
 * Tests the three pickers: the photo picker's tray and selection, the video picker's result
 * intent, and the multi-picker with extra built-in folders. Selections live in the
 * PhotoUploadController obtained from a context. That lets the video test seed the controller on
 * the application before the picker opens and count its entries afterwards. The names helper maps
 * selected items back to file names, so lists compare as plain names.
 */
package slideshow.videoshow.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valnedor.util.FileUtilsStatic;
import com.valnedor.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	@Before
	public void setUp() {
		Host.setUp();
	}

	/**
	 * Each item's original Uri is resolved to a path through the application's content resolver,
	 * then cut to a file name, such as "a.jpg".
	 */
	static List<String> names(List<PhotoUpload> items) {
		List<String> names = new ArrayList<String>();
		for (PhotoUpload item : items)
			names.add(FileUtilsStatic.URItoFileName(Utils.getPathFromContentUri(
					RuntimeEnvironment.getApplication().getContentResolver(), item.getOriginalPhotoUri())));
		return names;
	}

	/**
	 * Renders a fresh tray row for the position and clicks its close button, so no layout pass is
	 * needed.
	 */
	static void closeTrayItem(UserPhotosFragment picker, int position) {
		View row = picker.mTrayAdapter.getView(position, null, null);
		row.findViewById(R.id.close).performClick();
	}

	@Test
	public void theTrayClosesByIndexOrByItemAndAPhotoWithoutThumbnailLeavesTheSelection() throws Exception {
		Host.photo("a.jpg", 320, 240, "red");
		Host.photo("b.jpg", 320, 240, "green");
		new FileWriter(new File(Host.MEDIA, "broken.jpg")).append("not a photo").close();
		Host.photo("c.jpg", 320, 240, "blue");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPhotosFragment.class).putExtra("ACTION", "Home");
		UserPhotosFragment picker = Robolectric.buildActivity(UserPhotosFragment.class, intent).setup().get();
		PhotoUploadController selection = PhotoUploadController.getFromContext(picker);
		// broken.jpg sits between b and c in the grid, so taps 0, 2 and 3 select a, broken.jpg and
		// c.
		for (int position : new int[] { 0, 2, 3 })
			SlideShowActivityTest.tapGrid(picker, position);
		assertEquals(List.of("a.jpg", "broken.jpg", "c.jpg"), names(selection.getAddPhotoSelected()));

		// the tray shows its items: the one without a thumbnail leaves the selection, not the tray
		for (int i = 0; i < picker.mTrayAdapter.getCount(); i++)
			picker.mTrayAdapter.getView(i, null, null);
		assertEquals("Invalid photo selected", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("a.jpg", "c.jpg"), names(selection.getAddPhotoSelected()));
		assertEquals(3, picker.mTrayAdapter.getCount());

		// past the selection's end the close removes by item, within it by index
		closeTrayItem(picker, 2);
		assertEquals(List.of("a.jpg"), names(selection.getAddPhotoSelected()));
		closeTrayItem(picker, 0);
		assertEquals(List.of(), names(selection.getAddPhotoSelected()));
		assertEquals(1, picker.mTrayAdapter.getCount());
	}

	@Test
	public void theVideoPickerReturnsWhatWasPickedThereWithItsPaths() throws Exception {
		File x = Host.video("x.mp4", 1, 0);
		File y = Host.video("y.mp4", 1, 0);
		File z = Host.video("z.mp4", 1, 0);
		PhotoUploadController selection = PhotoUploadController.getFromContext(RuntimeEnvironment.getApplication());
		// x is seeded into the shared selection before the picker opens, so the tray starts with
		// one entry.
		selection.addSelected(new PhotoUpload(Host.storeUri(x)));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserVideosFragment.class);
		UserVideosFragment picker = Robolectric.buildActivity(UserVideosFragment.class, intent).setup().get();
		assertEquals(1, picker.mTrayAdapter.getCount());
		// These taps pick z, y and x in that order, behind the seeded x.
		SlideShowActivityTest.tapGrid(picker, 2);
		SlideShowActivityTest.tapGrid(picker, 1);
		SlideShowActivityTest.tapGrid(picker, 0);
		// close the last pick in the tray: it is not returned
		picker.mTrayAdapter.getView(3, null, null).findViewById(R.id.close).performClick();
		picker.findViewById(R.id.done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// The result carries the same picks twice, in pick order: their Uris in "items" and their
		// absolute paths in "array".
		assertEquals(List.of(Host.storeUri(z).toString(), Host.storeUri(y).toString()), result.getStringArrayListExtra("items"));
		assertEquals(List.of(z.getAbsolutePath(), y.getAbsolutePath()), result.getStringArrayListExtra("array"));
		// The shared selection ends with 3 entries, and the seeded x is not in the result.
		assertEquals(3, selection.getAddSelected().size());
	}

	@Test
	public void theMultiPickerTogglesAndAddsTheBuiltInFolders() throws Exception {
		File a = Host.photo("a.jpg", 320, 240, "red");
		File b = Host.photo("b.jpg", 320, 240, "green");
		File builtIn = new File(RuntimeEnvironment.getApplication().getFilesDir(), "inner.png");
		Host.ffmpeg("-f", "lavfi", "-i", "color=white:size=64x64", "-frames:v", "1", builtIn.getPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMultiPickerExt.class)
				.putExtra("additionalBuiltInFolders", new String[] { builtIn.getParent() });
		ActivityMultiPickerExt picker = Robolectric.buildActivity(ActivityMultiPickerExt.class, intent).setup().get();
		// The grid holds the two storage photos plus inner.png from the extra folder.
		assertEquals(3, picker.mAdapter.getCount());
		SlideShowActivityTest.tapGrid(picker, 2);
		SlideShowActivityTest.tapGrid(picker, 0);
		// Cell 0 is tapped twice, so it ends unselected; the result keeps the remaining picks in
		// tap order, inner.png then b.
		SlideShowActivityTest.tapGrid(picker, 0);
		SlideShowActivityTest.tapGrid(picker, 1);
		picker.findViewById(R.id.done).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		// the picks travel in items alone: a data Uri reads as a single pick to the photo strip
		assertNull(result.getData());
		assertEquals(List.of(Uri.fromFile(builtIn).toString(), Host.storeUri(b).toString()), result.getStringArrayListExtra("items"));
		// Unselecting a photo leaves its file on disk.
		assertTrue(a.exists());
	}
}
