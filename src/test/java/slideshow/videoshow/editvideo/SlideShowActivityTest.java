/*
 * Follows the photo slideshow from Home's row 1, through UserPhotosFragment, into
 * SlideShowActivity. The main test checks the pager and gallery, the play timer, the audio choice,
 * adding photos and saving. Saved output is checked twice: as letterboxed JPEG frames in the
 * workspace folder and as the encoded VIDSS00.mp4. tapGrid and waitFor are shared helpers that
 * other test classes call. The last test checks ScalingUtilities.getScaledDimension directly.
 */
package slideshow.videoshow.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnedor.dialog.ResultDialog;
import com.valnedor.obj.Dimension;
import com.valnedor.util.FileUtilsStatic;
import com.valnedor.util.ScalingUtilities;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import us.feras.ecogallery.EcoGallery;

@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {
	@Before
	public void setUp() {
		Host.setUp();
	}

	/**
	 * Works for any activity whose GridView has the id grid. It clicks with a cell view built
	 * fresh from the adapter, so the cell need not be laid out.
	 */
	static void tapGrid(Activity picker, int position) {
		GridView grid = (GridView) picker.findViewById(R.id.grid);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Waits in real time, as the screen's timer runs, while the main looper turns. */
	static void waitFor(long millis) throws InterruptedException {
		// Each step idles the looper for 20 and then sleeps 20 ms, until the given wall-clock time
		// has passed.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
			Host.idle(20);
	}

	static boolean isDarkGrey(int pixel) {
		// A pixel counts when every channel is within 7 of 0x44, which tolerates JPEG noise in the
		// background.
		return Math.abs(Color.red(pixel) - 0x44) < 8 && Math.abs(Color.green(pixel) - 0x44) < 8 && Math.abs(Color.blue(pixel) - 0x44) < 8;
	}

	@Test
	public void photosFromHomePlayAndBecomeA720pVideoWithAudio() throws Exception {
		Host.photo("a.jpg", 640, 480, "red");
		Host.photo("b.png", 1600, 600, "green");
		Host.photo("c.jpg", 400, 800, "blue");
		Host.photo("d.jpg", 300, 300, "yellow");
		File song = Host.audio("song.mp3", 12);
		File notes = new File(Host.MEDIA, "notes.txt");
		new FileWriter(notes).append("not audio").close();

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent pick = HomeActivityTest.tapRow(home, 1);
		UserPhotosFragment picker = Robolectric.buildActivity(UserPhotosFragment.class, pick).setup().get();
		for (int i = 0; i < 3; i++)
			tapGrid(picker, i);
		picker.findViewById(R.id.done).performClick();
		Intent show = shadowOf(picker).getNextStartedActivity();
		assertEquals(SlideShowActivity.class.getName(), show.getComponent().getClassName());
		SlideShowActivity screen = Robolectric.buildActivity(SlideShowActivity.class, show).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		EcoGallery gallery = (EcoGallery) screen.findViewById(R.id.images);
		// Three picks give three pages and three gallery children.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, gallery.getChildCount());

		// Play turns a page a second; Pause stops
		screen.findViewById(R.id.playpause).performClick();
		// After 2000 ms of play the pager has moved from page 0 to page 1, and it stays there for
		// 1200 ms after Pause.
		waitFor(2000);
		assertEquals(1, pager.getCurrentItem());
		screen.findViewById(R.id.playpause).performClick();
		waitFor(1200);
		assertEquals(1, pager.getCurrentItem());
		// a drag of the bar while paused, then Play and Pause, leaves no timer turning pages
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		// A drag while paused, then Play and Pause, must not leave a timer running: 2500 ms later
		// the page has not moved.
		CutVideoActivityTest.drag(bar, bar.getWidth() / 3f, bar.getWidth() / 2f);
		screen.findViewById(R.id.playpause).performClick();
		screen.findViewById(R.id.playpause).performClick();
		int page = pager.getCurrentItem();
		waitFor(2500);
		assertEquals(page, pager.getCurrentItem());

		// audio: an .mp3 is taken, another extension changes nothing
		TextView linkAudio = (TextView) screen.findViewById(R.id.linkAudio);
		Host.chooseAudio(screen, Host.storeUri(song));
		assertEquals("song.mp3", linkAudio.getText().toString());
		Host.chooseAudio(screen, Uri.fromFile(notes));
		assertEquals("song.mp3", linkAudio.getText().toString());

		// adding photos from the screen brings them in
		Host.pick(screen, R.id.addfirst, UserPhotosFragment.class, 3);
		assertEquals(4, pager.getAdapter().getCount());

		screen.findViewById(R.id.savetoprocess).performClick();
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) sizes.findViewById(R.id.spinner1)).setSelection(2);
		sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.serve(screen, () -> ShadowDialog.getLatestDialog() instanceof ResultDialog, 120000));

		File workspace = new File(FileUtilsStatic.getDefaultPath(screen), "workspace");
		// Four photos yield five frames, because frame 000 repeats the first photo, as checked
		// below.
		String[] frames = { "QQSSTT000.jpg", "QQSSTT001.jpg", "QQSSTT002.jpg", "QQSSTT003.jpg", "QQSSTT004.jpg" };
		for (String name : frames) {
			Bitmap frame = BitmapFactory.decodeFile(new File(workspace, name).getPath());
			assertEquals(name, 1280, frame.getWidth());
			assertEquals(name, 720, frame.getHeight());
			// letterboxed on dark grey: every photo here leaves the corners bare
			assertTrue(name, isDarkGrey(frame.getPixel(2, 2)));
			assertTrue(name, !isDarkGrey(frame.getPixel(640, 360)));
		}
		// frame 000 is the first photo again
		assertEquals(BitmapFactory.decodeFile(new File(workspace, frames[0]).getPath()).getPixel(640, 360),
				BitmapFactory.decodeFile(new File(workspace, frames[1]).getPath()).getPixel(640, 360));

		File video = new File(FileUtilsStatic.getDefaultPath(screen), "VIDSS00.mp4");
		String streams = Host.probe(video, "stream=codec_type,width,height");
		assertTrue(streams, streams.contains("width=1280") && streams.contains("height=720"));
		assertTrue(streams, streams.contains("codec_type=audio"));
		// About 10000 ms for the five frames, allowed to be 1200 ms off.
		assertEquals(10000, Host.lengthOf(video), 1200);
	}

	static void saveAtTheFirstSize(SlideShowActivity screen) {
		// Accepts the size dialog with its current choice, without touching the spinner.
		screen.findViewById(R.id.savetoprocess).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void savingNoPhotosFailsAndAnUnreadablePhotoLeavesADarkGreyFrame() throws Exception {
		SlideShowActivity.audioFile = null; // as on a fresh start
		File red = Host.photo("a.jpg", 640, 480, "red");
		Host.photo("b.jpg", 640, 480, "blue");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		UserPhotosFragment picker = Robolectric.buildActivity(UserPhotosFragment.class, HomeActivityTest.tapRow(home, 1)).setup().get();
		// Done with no taps opens the screen with no photos, so the first save must fail.
		picker.findViewById(R.id.done).performClick();
		SlideShowActivity screen = Robolectric.buildActivity(SlideShowActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
		saveAtTheFirstSize(screen);
		assertTrue(Host.failShown(screen));

		Host.pick(screen, R.id.addfirst, UserPhotosFragment.class, 0, 1);
		// Corrupting a.jpg after it is picked means the second save meets an unreadable photo.
		new FileWriter(red).append("not a photo").close();
		saveAtTheFirstSize(screen);
		assertTrue(Host.serve(screen, () -> ShadowDialog.getLatestDialog() instanceof ResultDialog, 120000));
		File workspace = new File(FileUtilsStatic.getDefaultPath(screen), "workspace");
		// (284, 160) is the centre of a 568x320 frame. Frame 001 comes from the unreadable a.jpg
		// and is all background, while frame 002, from b.jpg, is not.
		assertTrue(isDarkGrey(BitmapFactory.decodeFile(new File(workspace, "QQSSTT001.jpg").getPath()).getPixel(284, 160)));
		assertFalse(isDarkGrey(BitmapFactory.decodeFile(new File(workspace, "QQSSTT002.jpg").getPath()).getPixel(284, 160)));
	}

	@Test
	public void scaledDimensionFitsInsideTheBoundaryKeepingItsAspect() {
		Dimension box = new Dimension(200, 150);
		// 1000x500 in 200x150 is limited by width: 1000 / 200 = 5, giving 200x100.
		Dimension wide = ScalingUtilities.getScaledDimension(new Dimension(1000, 500), box);
		assertEquals(200, wide.width);
		assertEquals(100, wide.height);
		// 300x600 is limited by height: 600 / 150 = 4, giving 75x150.
		Dimension tall = ScalingUtilities.getScaledDimension(new Dimension(300, 600), box);
		assertEquals(75, tall.width);
		assertEquals(150, tall.height);
		// 100x50 already fits inside the box and keeps its size rather than being enlarged.
		Dimension small = ScalingUtilities.getScaledDimension(new Dimension(100, 50), box);
		assertEquals(100, small.width);
		assertEquals(50, small.height);
	}
}
