/*
 * Robolectric tests of the home screen. They check that its five rows each start the right screen
 * or store page, that the fonts are copied in the background on the first start only, and that
 * Back offers rating or exit. start() and tapRow() are also used by AddTextActivityTest to reach
 * the add-text screen.
 */
package slideshow.videoshow.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valnedor.util.FileUtilsStatic;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Before
	public void setUp() {
		Host.setUp();
	}

	static HomeActivity start() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Runs the work that start-up posts to the main looper.
		Host.idle(100);
		return home;
	}

	static Intent tapRow(HomeActivity home, int position) {
		ListView list = (ListView) home.findViewById(R.id.list);
		// The row view is built from the adapter for the click; getNextStartedActivity consumes
		// the intent, so each call returns only the intent started by that tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirScreensAndTheFontsAreCopiedOnce() throws Exception {
		HomeActivity home = start();
		ListView list = (ListView) home.findViewById(R.id.list);
		String[] titles = { "Add Text", "Make SlideShow", "Trim Video", "Add Video", "Rate Us" };
		// The adapter has exactly five rows, in the order listed above.
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
			assertEquals(titles[i], title.getText().toString());
		}

		Intent addText = tapRow(home, 0);
		assertEquals(ListViewSelectVideoActivity.class.getName(), addText.getComponent().getClassName());
		assertEquals("addtext", addText.getStringExtra("action"));
		Intent slideshow = tapRow(home, 1);
		// The slideshow and merge rows pass "Home" under the "ACTION" key, while the list rows use
		// "action".
		assertEquals(UserPhotosFragment.class.getName(), slideshow.getComponent().getClassName());
		assertEquals("Home", slideshow.getStringExtra("ACTION"));
		Intent trim = tapRow(home, 2);
		assertEquals(ListViewSelectVideoActivity.class.getName(), trim.getComponent().getClassName());
		assertEquals("cut", trim.getStringExtra("action"));
		Intent merge = tapRow(home, 3);
		assertEquals(UserVideosFragment.class.getName(), merge.getComponent().getClassName());
		assertEquals("Home", merge.getStringExtra("ACTION"));
		Intent rate = tapRow(home, 4);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=slideshow.videoshow.editvideo", rate.getData().toString());

		File fonts = new File(FileUtilsStatic.FONT_DIR, "fonts");
		// Waits up to 2 s for the copy, running the looper between sleeps, and then requires each
		// of the three fonts to be non-empty.
		for (int i = 0; i < 100 && !new File(fonts, "satisfaction.ttf").exists(); i++) {
			Thread.sleep(20);
			Host.idle(10);
		}
		for (String font : new String[] { "roboto.ttf", "satisfaction.ttf", "freescript.ttf" })
			assertTrue(font, new File(fonts, font).length() > 0);

		// a later start finds the flag cleared and copies nothing
		Host.deleteTree(fonts);
		// A second start in the same test is a later start; after 200 ms and a looper run the
		// folder is still absent, so nothing was copied again.
		start();
		Thread.sleep(200);
		Host.idle(10);
		assertFalse(fonts.exists());
	}

	@Test
	public void backAsksToRateOrExit() {
		// Back shows a rating dialog instead of leaving.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		home.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals("Like this app?", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
		// Confirm opens the store page and keeps the activity running.
		dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		Host.idle(1000);
		Intent rate = shadowOf(home).getNextStartedActivity();
		assertEquals("market://details?id=slideshow.videoshow.editvideo", rate.getData().toString());
		assertFalse(home.isFinishing());

		home.onBackPressed();
		// Cancel on the second Back finishes the activity.
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
		Host.idle(1000);
		assertTrue(home.isFinishing());
	}
}
