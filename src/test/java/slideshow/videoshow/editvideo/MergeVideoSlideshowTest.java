/*
 * Covers the video slideshow screen reached from Home. openFromHome taps Home's row 3, picks
 * videos in UserVideosFragment and presses Done. It then builds MergeVideoSlideshow from the
 * intent the picker started. The tests check the RangeBar timeline that spans all the clips,
 * playback moving to the next clip on completion, seeking by dragging, the ffmpeg filters that
 * turn rotated clips upright, and the concat list that joins the transcoded clips. saveAt320p and
 * the failure test both save through the size dialog's positive button.
 */
package slideshow.videoshow.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.VideoView;

import com.edmodo.rangebar.RangeBar;
import com.valnedor.dialog.ResultDialog;
import com.valnedor.util.FileUtilsStatic;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MergeVideoSlideshowTest {
	@Before
	public void setUp() {
		Host.setUp();
	}

	/** Home's Add Video, the picker's first videos, Done. */
	static MergeVideoSlideshow openFromHome(int videos) {
		// Taps grid cells 0 to videos - 1, presses Done, and checks that the activity started is
		// MergeVideoSlideshow before building it from that intent.
		HomeActivity home = HomeActivityTest.start();
		Intent pick = HomeActivityTest.tapRow(home, 3);
		UserVideosFragment picker = Robolectric.buildActivity(UserVideosFragment.class, pick).setup().get();
		for (int i = 0; i < videos; i++)
			SlideShowActivityTest.tapGrid(picker, i);
		picker.findViewById(R.id.done).performClick();
		Intent merge = shadowOf(picker).getNextStartedActivity();
		assertEquals(MergeVideoSlideshow.class.getName(), merge.getComponent().getClassName());
		return Robolectric.buildActivity(MergeVideoSlideshow.class, merge).setup().get();
	}

	static void saveAt320p(MergeVideoSlideshow screen) {
		// Accepts the size dialog without changing its choice; the tests below check that this
		// yields 568x320 clips. It then waits up to 120000 ms for a ResultDialog.
		screen.findViewById(R.id.savetoprocess).performClick();
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.serve(screen, () -> ShadowDialog.getLatestDialog() instanceof ResultDialog, 120000));
	}

	@Test
	public void aFailedClipSaysSoAndTheNextSaveIsJoined() throws Exception {
		File clip = Host.video("a1.mp4", 1, 0);
		MergeVideoSlideshow screen = openFromHome(1);
		// The clip is spoiled after it reaches the screen, so only the save step fails.
		new FileWriter(clip).append("not a video").close();
		screen.findViewById(R.id.savetoprocess).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.failShown(screen));

		Host.video("a1.mp4", 1, 0);
		saveAt320p(screen);
	}

	/** Robolectric's VideoView keeps its Uri in its shadow; the screen reads the view's own field. */
	static void syncUri(VideoView video) throws Exception {
		// Writes the shadow's Uri string into the view's private mUri by reflection, so code that
		// reads that field sees the clip that is loaded.
		Field uri = VideoView.class.getDeclaredField("mUri");
		uri.setAccessible(true);
		uri.set(video, Uri.parse(((ShadowVideoView) shadowOf(video)).getVideoURIString()));
	}

	@Test
	public void videosFromHomePlayInTurnAndAreJoinedAt320p() throws Exception {
		File first = Host.video("a3.mp4", 3, 0);
		File turned = Host.video("b2.mp4", 2, 270);
		Host.video("c1.mp4", 1, 0);
		MergeVideoSlideshow screen = openFromHome(2);
		RangeBar bar = (RangeBar) screen.findViewById(R.id.seekbar);
		VideoView video = (VideoView) screen.findViewById(R.id.video);
		ShadowVideoView player = (ShadowVideoView) shadowOf(video);
		// The total is 3000 + 2000 = 5000 ms, and the single tick at 3000 marks where the first
		// clip ends.
		assertEquals(5000, bar.getTotal(), 100);
		assertEquals(1, bar.getTicks().size());
		assertEquals(3000, bar.getTicks().get(0), 100);
		assertEquals(first.getAbsolutePath(), player.getVideoURIString());
		assertTrue(video.isPlaying());
		// Firing the completion listener by hand ends a3, and the player loads b2.
		player.getOnCompletionListener().onCompletion(null);
		assertEquals(turned.getAbsolutePath(), player.getVideoURIString());

		// touching the thumb pauses playback and its timer
		CutVideoActivityTest.drag(bar, bar.getWidth() / 2f, bar.getWidth() / 2f);
		assertFalse(video.isPlaying());

		saveAt320p(screen);
		File folder = new File(FileUtilsStatic.getDefaultPath(screen));
		for (String clip : new String[] { "VIDSS00.mp4", "VIDSS01.mp4" }) {
			String size = Host.probe(new File(folder, clip), "stream=width,height");
			assertTrue(size, size.contains("width=568") && size.contains("height=320"));
		}
		// the turned clip is upright: as ffmpeg shows the source, scaled to the same size
		File upright = new File(Host.SDCARD, "upright.mp4");
		// The reference is ffmpeg's own scaling of the rotated source to 568x320 with mpeg4 at
		// qscale 2. Frame 1 of the reference is compared with frame 1 of VIDSS01 over the whole
		// area, and their difference must stay below 15.
		Host.ffmpeg("-i", turned.getPath(), "-vf", "scale=568:320", "-c:v", "mpeg4", "-qscale:v", "2", upright.getPath());
		Bitmap made = Host.frame(new File(folder, "VIDSS01.mp4"), 1);
		Bitmap expected = Host.frame(upright, 1);
		assertTrue(AddTextActivityTest.difference(made, expected, 0, 0, 568, 320) < 15);
		// The two clips joined last 3 + 2 = 5 s.
		assertEquals(5000, Host.lengthOf(new File(folder, "VideoJoin0.mp4")), 400);

		// adding videos from the screen brings them in
		Host.pick(screen, R.id.addfirst, UserVideosFragment.class, 2);
		assertEquals(6000, bar.getTotal(), 150);
	}

	@Test
	public void theTimelineFindsTheClipOfAPosition() throws Exception {
		File first = Host.video("a3.mp4", 3, 0);
		File second = Host.video("b2.mp4", 2, 0);
		MergeVideoSlideshow screen = openFromHome(2);
		RangeBar bar = (RangeBar) screen.findViewById(R.id.seekbar);
		VideoView video = (VideoView) screen.findViewById(R.id.video);
		ShadowVideoView player = (ShadowVideoView) shadowOf(video);
		// This counts pixels per millisecond on the bar, leaving 24 px of padding at each end; a
		// time t sits at 24 + t * perMilli.
		float perMilli = (bar.getWidth() - 48) / (float) bar.getTotal();

		// inside the clip that is loaded: seek within it
		syncUri(video);
		// 1500 ms falls inside a3, which covers 0 to 3000 ms, so the player stays on a3, seeks to
		// 1500 and keeps playing.
		CutVideoActivityTest.drag(bar, 24 + 1500 * perMilli, 24 + 1500 * perMilli);
		assertEquals(first.getAbsolutePath(), player.getVideoURIString());
		assertEquals(1500, video.getCurrentPosition(), 30);
		assertTrue(video.isPlaying());
		// inside the next clip: load it and start at its beginning
		CutVideoActivityTest.drag(bar, 24 + 4000 * perMilli, 24 + 4000 * perMilli);
		assertEquals(second.getAbsolutePath(), player.getVideoURIString());
		assertEquals(3000, bar.getProgress(), 100);
	}

	@Test
	public void eachRotationIsTurnedUprightAndTheClipsAreJoinedInOrder() throws Exception {
		Host.video("a.mp4", 1, 270);
		Host.video("b.mp4", 1, 180);
		Host.video("c.mp4", 1, 90);
		MergeVideoSlideshow screen = openFromHome(3);
		saveAt320p(screen);
		// Three transcodes plus one concat.
		assertEquals(4, Host.commands.size());
		// Index 4 holds the filter argument. 270 maps to transpose=1, 180 to transpose=2 twice and
		// 90 to transpose=2, and each is followed by the scale to 568:320.
		assertEquals("transpose=1,scale=568:320", Host.commands.get(0)[4]);
		assertEquals("transpose=2,transpose=2,scale=568:320", Host.commands.get(1)[4]);
		assertEquals("transpose=2,scale=568:320", Host.commands.get(2)[4]);
		String folder = FileUtilsStatic.getDefaultPath(screen);
		// The join uses ffmpeg's concat demuxer with listvideo.txt as its input.
		assertEquals(Arrays.asList("ffmpeg", "-f", "concat", "-i", folder + "/listvideo.txt"),
				Arrays.asList(Host.commands.get(3)).subList(0, 5));
		// The list names each transcoded clip once, in strip order, as one "file '...'" line each.
		assertEquals("file '" + folder + "/VIDSS00.mp4'\nfile '" + folder + "/VIDSS01.mp4'\nfile '" + folder + "/VIDSS02.mp4'\n",
				new String(Files.readAllBytes(new File(folder, "listvideo.txt").toPath())));
	}
}
