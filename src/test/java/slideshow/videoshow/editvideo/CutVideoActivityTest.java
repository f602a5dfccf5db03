/*
 * Robolectric tests of the trim screen. Each test opens it from the video list with action "cut",
 * selects a range by dragging the RangeSeekBar thumbs and saves through the ffmpeg service that
 * Host serves. The tests then check the cut's length and the result dialog's rename, keep and
 * refuse paths, as well as playback limited to the range, failure handling and the bar's thumb
 * rules. The static helpers bar, xOf, drag and saveAndWait are also used by AddTextActivityTest.
 * setUp makes a fresh 6 s video before every test.
 */
package slideshow.videoshow.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valnedor.dialog.ResultDialog;
import com.valnedor.obj.RangeSeekBar;
import com.valnedor.util.FileUtilsStatic;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CutVideoActivityTest {
	/**
	 * Rewritten by setUp for each test; tests that corrupt it write a new one at the same path.
	 */
	File video;

	@Before
	public void setUp() {
		Host.setUp();
		video = Host.video("six.mp4", 6, 0);
	}

	/** Home's Trim Video leads here: the list with action "cut", then a tap on the video. */
	CutVideoActivity openFromList() {
		// Builds the same list intent that Home's Trim Video row sends, with action "cut".
		Intent list = new Intent(RuntimeEnvironment.getApplication(), ListViewSelectVideoActivity.class).putExtra("action", "cut");
		ListViewSelectVideoActivity picker = Robolectric.buildActivity(ListViewSelectVideoActivity.class, list).setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.list);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent editor = shadowOf(picker).getNextStartedActivity();
		assertEquals(CutVideoActivity.class.getName(), editor.getComponent().getClassName());
		// The editor receives the video's absolute path under "filepath".
		assertEquals(video.getAbsolutePath(), editor.getStringExtra("filepath"));
		return Robolectric.buildActivity(CutVideoActivity.class, editor).setup().get();
	}

	@SuppressWarnings("unchecked")
	static RangeSeekBar<Long> bar(View screen) {
		// The bar is the first child of the range frame.
		return (RangeSeekBar<Long>) ((FrameLayout) screen.findViewById(R.id.range)).getChildAt(0);
	}

	/** The x of a value on the bar, whose thumbs are inset by their radius. */
	static float xOf(RangeSeekBar<?> bar, long value, long total) {
		// The thumbs are inset by 24 px at each end; for example, on a 648 px bar, 1000 of 6000 ms
		// lies at 24 + 600 × 1000 / 6000 = 124.
		return 24 + (bar.getWidth() - 48) * (float) value / total;
	}

	static void drag(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Every event of the drag stays on the bar's vertical middle.
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// One move event at the halfway point, with events 10 ms apart, separates the down from
		// the up.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	static ResultDialog saveAndWait(Activity screen) {
		screen.findViewById(R.id.savetoprocess).performClick();
		// Waits until the latest dialog is a ResultDialog that is actually showing, for up to 60
		// s.
		assertTrue(Host.serve(screen, () -> ShadowDialog.getLatestDialog() instanceof ResultDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 60000));
		return (ResultDialog) ShadowDialog.getLatestDialog();
	}

	void selectOneToFour(CutVideoActivity screen) {
		RangeSeekBar<Long> bar = bar(screen.getWindow().getDecorView());
		// The start thumb moves 0 → 1000 and the end thumb 6000 → 4000, giving the 1–4 s range.
		// The labels show whole seconds as mm:ss.
		drag(bar, xOf(bar, 0, 6000), xOf(bar, 1000, 6000));
		drag(bar, xOf(bar, 6000, 6000), xOf(bar, 4000, 6000));
		assertEquals("00:01", ((TextView) screen.findViewById(R.id.starttime)).getText().toString());
		assertEquals("00:04", ((TextView) screen.findViewById(R.id.endtime)).getText().toString());
	}

	@Test
	public void trimsTheRangeAndTheResultDialogRenamesOrRefuses() {
		CutVideoActivity screen = openFromList();
		selectOneToFour(screen);

		ResultDialog dialog = saveAndWait(screen);
		File cut0 = new File(FileUtilsStatic.getDefaultPath(screen), "VIDCUT0.mp4");
		// The cut of 1–4 s should last about 3000 ms, within a 400 ms tolerance.
		assertEquals(3000, Host.lengthOf(cut0), 400);
		EditText name = (EditText) dialog.findViewById(R.id.filesaved);
		// The dialog proposes the output's title without its extension.
		assertEquals("VIDCUT0", name.getText().toString());
		name.setText("mycut");
		// Yes renames the file, deletes the old name, opens the new file with ACTION_VIEW and
		// finishes the screen.
		dialog.findViewById(R.id.btn_yes).performClick();
		File mycut = new File(FileUtilsStatic.getDefaultPath(screen), "mycut.mp4");
		assertTrue(mycut.exists());
		assertFalse(cut0.exists());
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(mycut.getAbsolutePath(), view.getData().toString());
		assertTrue(screen.isFinishing());

		// No keeps VIDCUT0.mp4, so the next trim takes VIDCUT1.mp4
		CutVideoActivity second = openFromList();
		saveAndWait(second).findViewById(R.id.btn_no).performClick();
		assertTrue(cut0.exists());
		CutVideoActivity third = openFromList();
		ResultDialog refused = saveAndWait(third);
		// With VIDCUT0 taken, the next name is VIDCUT1.
		assertEquals("VIDCUT1", ((EditText) refused.findViewById(R.id.filesaved)).getText().toString());
		((EditText) refused.findViewById(R.id.filesaved)).setText("mycut");
		// Renaming onto the existing mycut.mp4 is refused: a toast appears, the dialog stays open
		// and VIDCUT1 is kept.
		refused.findViewById(R.id.btn_yes).performClick();
		assertEquals("Rename file was not success", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isShowing());
		assertTrue(new File(FileUtilsStatic.getDefaultPath(screen), "VIDCUT1.mp4").exists());
	}

	@Test
	public void playAndATapOnTheVideoStartAndPause() {
		CutVideoActivity screen = openFromList();
		selectOneToFour(screen);
		VideoView player = (VideoView) screen.findViewById(R.id.video);
		// Lets the player prepare before it is paused.
		Host.idle(100);
		player.pause();
		screen.findViewById(R.id.play).performClick();
		assertTrue(player.isPlaying());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.play).getVisibility());
		// Robolectric's player keeps still: move it to the end of the range as playback would
		player.seekTo(4100);
		Host.idle(1000);
		// The screen's check stops playback at the range end and shows 00:04.
		assertFalse(player.isPlaying());
		assertEquals("00:04", ((TextView) screen.findViewById(R.id.middletime)).getText().toString());
		long now = SystemClock.uptimeMillis();
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(player.isPlaying());
		// A tap after stopping restarts from the range start (1000 ms, ±300).
		assertEquals(1000, player.getCurrentPosition(), 300);
		// A tap while playing pauses the player and shows the play button again.
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void aFailedTrimSaysSoAndTheNextTrimSucceeds() throws Exception {
		CutVideoActivity screen = openFromList();
		FileWriter garbage = new FileWriter(video);
		garbage.write("not a video");
		garbage.close();
		screen.findViewById(R.id.savetoprocess).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog opens on save and closes once the failure alert is up.
		assertTrue(progress.isShowing());
		assertTrue(Host.failShown(screen));
		assertFalse(progress.isShowing());

		// With a valid video restored at the same path, the same screen saves successfully.
		Host.video("six.mp4", 6, 0);
		saveAndWait(screen);
	}

	@Test
	public void thumbsKeepTheirOrderAndReportTheirTouches() {
		CutVideoActivity screen = openFromList();
		RangeSeekBar<Long> bar = bar(screen.getWindow().getDecorView());
		List<String> heard = new ArrayList<String>();
		bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> b, Long min, Long max, Long progress) {
				// Each value change records a "min-max" entry; the tracking callbacks add "down"
				// and "up".
				heard.add(min + "-" + max);
			}

			@Override
			public void startSeekBarTracking(RangeSeekBar<?> b) {
				heard.add("down");
			}

			@Override
			public void stopSeekBarTracking(RangeSeekBar<?> b) {
				heard.add("up");
			}
		});
		// Dragging the end thumb 6000 → 2000 reports "down" first and "up" last.
		drag(bar, xOf(bar, 6000, 6000), xOf(bar, 2000, 6000));
		assertEquals("down", heard.get(0));
		assertEquals("up", heard.get(heard.size() - 1));
		assertEquals(2000, bar.getSelectedMaxValue(), 100);
		// the start thumb stops at the end thumb
		drag(bar, xOf(bar, 0, 6000), xOf(bar, 5000, 6000));
		assertEquals(bar.getSelectedMaxValue(), bar.getSelectedMinValue());
		// a touch away from both thumbs moves neither
		heard.clear();
		// Both thumbs sit near 2000, so a drag from 5500 touches neither and no callback fires.
		drag(bar, xOf(bar, 5500, 6000), xOf(bar, 5900, 6000));
		assertTrue(heard.isEmpty());
		assertNotEquals(null, bar.getSelectedMinValue());
	}

	@Test
	public void timeStrings() {
		// 999 ms truncates to 00:00.
		assertEquals("00:00", FileUtilsStatic.millisToString(999));
		assertEquals("01:05", FileUtilsStatic.millisToString(65000L));
		// Hours appear unpadded and only when non-zero.
		assertEquals("1:02:03", FileUtilsStatic.millisToString(Long.valueOf(3723456)));
		// cutMillisToString always includes hours and milliseconds.
		assertEquals("00:00:01.250", FileUtilsStatic.cutMillisToString(1250));
		assertEquals("01:02:03.456", FileUtilsStatic.cutMillisToString(3723456));
		// The dot in the folder name "b.c" does not affect the title or the extension.
		assertEquals("VIDCUT0", FileUtilsStatic.URItoTitle("/a/b.c/VIDCUT0.mp4"));
		assertEquals("mp4", FileUtilsStatic.getExtension("/a/b.c/VIDCUT0.mp4"));
	}
}
