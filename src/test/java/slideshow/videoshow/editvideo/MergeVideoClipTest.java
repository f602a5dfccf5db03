/*
 * Tests the clip-joining screen. Generated videos are picked into its strip through
 * UserVideosFragment, arranged with each item's arrow and close controls, given an audio track,
 * and merged. outcome serves the merge until a finished alert shows and returns that alert's
 * title. The first test shows that a failed transcode does not block the next merge.
 */
package slideshow.videoshow.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.valnedor.util.FileUtilsStatic;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MergeVideoClipTest {
	MergeVideoClip screen;

	@Before
	public void setUp() {
		Host.setUp();
	}

	/**
	 * Builds a code from the three controls that are visible: "<" for prevpic, "x" for closepic
	 * and ">" for nextpic. For example, "x>" means the item can be closed or moved right but not
	 * left.
	 */
	String shown(View item) {
		return (item.findViewById(R.id.prevpic).getVisibility() == View.VISIBLE ? "<" : "")
				+ (item.findViewById(R.id.closepic).getVisibility() == View.VISIBLE ? "x" : "")
				+ (item.findViewById(R.id.nextpic).getVisibility() == View.VISIBLE ? ">" : "");
	}

	String tap(int position) {
		TwoWayView list = (TwoWayView) screen.findViewById(R.id.lvItems);
		// getChildAt counts only laid-out children, so the adapter position is shifted by the
		// first visible position to find the view.
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(item, position, position);
		return shown(item);
	}

	/** Serves the merge until an alert other than the progress shows, and gives its title. */
	String outcome() {
		// Waits up to 120000 ms until the latest alert is something other than the ProgressDialog
		// and is showing.
		assertTrue(Host.serve(screen, () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 120000));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void aFailedClipSaysSoAndTheNextMergeIsJoined() throws Exception {
		File clip = Host.video("x1.mp4", 1, 0);
		screen = Robolectric.buildActivity(MergeVideoClip.class).setup().get();
		Host.pick(screen, R.id.addEmpty, UserVideosFragment.class, 0);
		// The clip is spoiled only after it is picked, so the strip holds it and the transcode
		// itself fails.
		new FileWriter(clip).append("not a video").close();
		screen.mergeClip(320, 568);
		assertEquals("Transcode fail!", outcome());

		// This rebuilds a valid video at the same path, so the entry already in the strip merges
		// this time.
		Host.video("x1.mp4", 1, 0);
		screen.mergeClip(320, 568);
		assertEquals("Transcode success!", outcome());
	}

	@Test
	public void videosFillTheStripAndAreJoined() throws Exception {
		Host.video("x3.mp4", 3, 0);
		Host.video("y2.mp4", 2, 0);
		Host.video("z1.mp4", 1, 0);
		File song = Host.audio("song.mp3", 2);
		File notes = new File(Host.MEDIA, "notes.txt");
		new FileWriter(notes).append("not audio").close();
		screen = Robolectric.buildActivity(MergeVideoClip.class).setup().get();

		// Picks 0 and 1 show as y2 then x3, each labelled with its own length of 00:02 or 00:03.
		Host.pick(screen, R.id.addEmpty, UserVideosFragment.class, 0, 1);
		assertEquals(2, screen.imageAdapter.getCount());
		View first = screen.imageAdapter.getView(0, null, null);
		assertEquals("y2.mp4", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("00:02", ((TextView) first.findViewById(R.id.detail)).getText().toString());
		View second = screen.imageAdapter.getView(1, null, null);
		assertEquals("x3.mp4", ((TextView) second.findViewById(R.id.title)).getText().toString());
		assertEquals("00:03", ((TextView) second.findViewById(R.id.detail)).getText().toString());

		// a tap shows the close and the arrows that the place allows; a second tap hides them
		assertEquals("x>", tap(0));
		assertEquals("", tap(0));
		assertEquals("<x", tap(1));
		Host.pick(screen, R.id.addtail, UserVideosFragment.class, 2);
		assertEquals("<x>", tap(1));

		Host.chooseAudio(screen, Host.storeUri(song));
		TextView linkAudio = (TextView) screen.findViewById(R.id.linkAudio);
		assertEquals("song.mp3", linkAudio.getText().toString());
		// notes.txt is refused, so the label keeps the earlier song.
		Host.chooseAudio(screen, Uri.fromFile(notes));
		assertEquals("song.mp3", linkAudio.getText().toString());

		screen.mergeClip(320, 568);
		assertEquals("Transcode success!", outcome());
		File folder = new File(FileUtilsStatic.getDefaultPath(screen));
		// Each of the three clips is transcoded to 568x320 and saved as VIDSS00 to VIDSS02.
		for (String clip : new String[] { "VIDSS00.mp4", "VIDSS01.mp4", "VIDSS02.mp4" }) {
			String size = Host.probe(new File(folder, clip), "stream=width,height");
			assertTrue(size, size.contains("width=568") && size.contains("height=320"));
		}
		// The joined file should last 3 + 2 + 1 = 6 s, within 400 ms.
		assertEquals(6000, Host.lengthOf(new File(folder, "VideoJoin0.mp4")), 400);
	}
}
