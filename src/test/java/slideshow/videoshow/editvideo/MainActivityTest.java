/*
 * Drives the photo-strip screen end to end under Robolectric. Generated photos are picked into the
 * strip through ActivityMultiPickerExt, removed through a confirm dialog, and merged with a chosen
 * song into one video, whose streams and length are then probed. The strip is read through the
 * static MainActivity.imageAdapter, and the audio choice sits in the static
 * MainActivity.audioFile, so the second test clears it before building its screen. Every test
 * calls Host.setUp first and then builds a fresh activity.
 */
package slideshow.videoshow.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.valnedor.dialog.ResultDialog;
import com.valnedor.util.FileUtilsStatic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity screen;

	@Before
	public void setUp() {
		Host.setUp();
	}

	/**
	 * Renders each adapter row without a parent and joins its title and detail text, such as
	 * "c.jpg 00:02", so a whole strip compares as one list in display order.
	 */
	List<String> strip() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < MainActivity.imageAdapter.getCount(); i++) {
			View row = MainActivity.imageAdapter.getView(i, null, null);
			names.add(((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.detail)).getText());
		}
		return names;
	}

	/**
	 * Clicks the row at the given position, then confirms the latest alert with its positive
	 * button. The idle that follows lets the removal settle before the strip is read again.
	 */
	void remove(int position) {
		TwoWayView list = (TwoWayView) screen.findViewById(R.id.lvItems);
		list.performItemClick(MainActivity.imageAdapter.getView(position, null, list), position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(10);
	}

	@Test
	public void photosArePickedRemovedAndMadeIntoAVideoWithAudio() {
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg" })
			Host.photo(name, 320, 240, "orange");
		File song = Host.audio("song.mp3", 12);
		screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With an empty strip only the addEmpty button shows; addfirst and addtail appear once
		// items exist and hide again when the strip empties at the end.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.addEmpty).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.addfirst).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.addtail).getVisibility());

		Host.pick(screen, R.id.addEmpty, ActivityMultiPickerExt.class, 0, 1, 2);
		// Picks 0, 1 and 2 come back as c, b, a, so each picked photo lands ahead of the one
		// picked before it.
		assertEquals(List.of("c.jpg 00:02", "b.jpg 00:02", "a.jpg 00:02"), strip());
		assertEquals(View.GONE, screen.findViewById(R.id.addEmpty).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.addfirst).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.addtail).getVisibility());
		Host.pick(screen, R.id.addtail, ActivityMultiPickerExt.class, 3);
		Host.pick(screen, R.id.addfirst, ActivityMultiPickerExt.class, 4);
		// addtail put d at the end and addfirst put e at the front of c, b, a.
		assertEquals(List.of("e.jpg 00:02", "c.jpg 00:02", "b.jpg 00:02", "a.jpg 00:02", "d.jpg 00:02"), strip());
		// Index 1 is c, the second row, so only c leaves the strip.
		remove(1);
		assertEquals(List.of("e.jpg 00:02", "b.jpg 00:02", "a.jpg 00:02", "d.jpg 00:02"), strip());

		// the audio chooser answers the activity, which hands it to the strip
		Host.chooseAudio(screen, Host.storeUri(song));
		assertEquals("song.mp3", ((TextView) screen.findViewById(R.id.linkAudio)).getText().toString());

		// The asserts below expect width 568 and height 320, so the video comes out landscape from
		// arguments given as 320, 568.
		screen.mergeClip(320, 568);
		assertTrue(Host.serve(screen, () -> ShadowDialog.getLatestDialog() instanceof ResultDialog, 120000));
		File video = new File(FileUtilsStatic.getDefaultPath(screen), "VIDSS00.mp4");
		String streams = Host.probe(video, "stream=codec_type,width,height");
		assertTrue(streams, streams.contains("width=568") && streams.contains("height=320"));
		assertTrue(streams, streams.contains("codec_type=audio"));
		// Four photos at 00:02 each give about 8000 ms, allowed to be 1200 ms off.
		assertEquals(8000, Host.lengthOf(video), 1200);

		for (int i = 0; i < 4; i++)
			remove(0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.addEmpty).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.addfirst).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.addtail).getVisibility());
	}

	@Test
	public void aFailedVideoSaysSoAndEveryHeadPickIsKeptForTheNext() {
		MainActivity.audioFile = null; // as on a fresh start
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" })
			Host.photo(name, 320, 240, "orange");
		screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		// with no photos ffmpeg finds no frames
		screen.mergeClip(320, 568);
		assertTrue(Host.failShown(screen));

		Host.pick(screen, R.id.addEmpty, ActivityMultiPickerExt.class, 0);
		// addEmpty adds a, then addfirst adds b and c ahead of it, giving c, b, a. The merge after
		// the earlier failure must still succeed with all three.
		Host.pick(screen, R.id.addfirst, ActivityMultiPickerExt.class, 1, 2);
		assertEquals(List.of("c.jpg 00:02", "b.jpg 00:02", "a.jpg 00:02"), strip());
		screen.mergeClip(320, 568);
		assertTrue(Host.serve(screen, () -> ShadowDialog.getLatestDialog() instanceof ResultDialog, 120000));
	}
}
