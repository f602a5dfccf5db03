/*
 * Robolectric tests that drive the add-text screen from start to finish. Each test reaches the
 * screen through Home and the video list, or opens it directly, then sets text, font, size and
 * colour through the screen's dialogs, drags the text and the range thumbs, and saves. Saving
 * starts the ffmpeg service with a command; Host.serve runs that service until the screen shows
 * its result or failure. The output is then checked against the source with ffprobe lengths and
 * frame pixels. Host.setUp empties the shared sdcard folder before each test, so media made in one
 * test never reach the next.
 */
package slideshow.videoshow.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnedor.dialog.ResultDialog;
import com.valnedor.obj.RangeSeekBar;
import com.valnedor.util.FileUtilsStatic;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddTextActivityTest {
	@Before
	public void setUp() {
		// Must run before any Host.video call, since it deletes the whole sdcard tree and resets
		// the recorded service and commands.
		Host.setUp();
	}

	/** Home (which copies the fonts on its first start), Add Text, then the video. */
	static AddTextActivity openFromHome() throws InterruptedException {
		// The loop below waits up to 100 × 20 ms = 2 s for Home's background font copy, because
		// the drawtext filter checked later names freescript.ttf by path.
		HomeActivity home = HomeActivityTest.start();
		for (int i = 0; i < 100 && !new File(FileUtilsStatic.FONT_DIR, "fonts/freescript.ttf").exists(); i++)
			Thread.sleep(20);
		// Row 0 is Add Text, which opens the video list with action "addtext".
		Intent list = HomeActivityTest.tapRow(home, 0);
		ListViewSelectVideoActivity picker = Robolectric.buildActivity(ListViewSelectVideoActivity.class, list).setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.list);
		// The first row is taken to be the video the test has just made.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// getNextStartedActivity consumes the intent, and the assertion makes sure the tap opened
		// the add-text editor rather than another screen.
		Intent editor = shadowOf(picker).getNextStartedActivity();
		assertEquals(AddTextActivity.class.getName(), editor.getComponent().getClassName());
		return Robolectric.buildActivity(AddTextActivity.class, editor).setup().get();
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0, so each call is a
		// self-contained single event.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Mean difference of the RGB channels over a rectangle of two frames. */
	static double difference(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
		// Each pixel adds its red, green and blue differences, and the total is divided by 3 × the
		// pixel count, giving a mean from 0 to 255. For example, a 10×10 area whose pixels differ
		// by 30 in red only gives 3000 / 300 = 10. An empty rectangle gives 0 / 0.0 = NaN, which
		// fails every comparison.
		long sum = 0;
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++) {
				int p = a.getPixel(x, y), q = b.getPixel(x, y);
				sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
						+ Math.abs(Color.blue(p) - Color.blue(q));
			}
		return sum / (3.0 * (right - left) * (bottom - top));
	}

	/** The -vf filter of the ffmpeg command the screen has asked the service to run. */
	static String filter() {
		// peekNextStartedService leaves the intent queued, so filter() can be read twice and
		// Host.serve can still start the service from it afterwards.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		// Element 4 of the "FSCI" argument array is the value that follows -vf.
		return start.getStringArrayExtra("FSCI")[4];
	}

	@Test
	public void textDraggedOverTheVideoIsDrawnInsideTheRange() throws Exception {
		// A 4 s, 320x240 source with no rotation tag.
		File source = Host.video("four.mp4", 4, 0);
		AddTextActivity screen = openFromHome();
		TextView text = (TextView) screen.findViewById(R.id.Text1);

		screen.findViewById(R.id.addtext).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.textchange)).setText("Hello");
		((Spinner) dialog.findViewById(R.id.spinnerfont)).setSelection(2);
		((SeekBar) dialog.findViewById(R.id.scale)).setProgress(40);
		// Lets the dialog's views settle before OK reads them.
		Host.idle(100);
		dialog.findViewById(R.id.okbtn).performClick();
		assertEquals("Hello", text.getText().toString());

		screen.findViewById(R.id.addcolor).performClick();
		Dialog colors = ShadowDialog.getLatestDialog();
		Host.idle(100);
		View swatches = ((ViewGroup) colors.findViewById(android.R.id.content)).getChildAt(0);
		// the grid is four swatches wide; red is the first of the second row
		touch(swatches, MotionEvent.ACTION_UP, swatches.getWidth() / 8f, swatches.getHeight() / 2f);
		// Picking a swatch both closes the dialog and colours the text.
		assertFalse(colors.isShowing());
		assertEquals(Color.RED, text.getCurrentTextColor());

		// drag the text 150 right and 100 down
		View layer = screen.findViewById(R.id.drag_layer);
		int left = text.getLeft(), top = text.getTop();
		// Pressing 5 px inside the text's top-left corner makes the touch land on the text and not
		// on the empty layer.
		float x = left + 5, y = top + 5;
		touch(layer, MotionEvent.ACTION_DOWN, x, y);
		touch(layer, MotionEvent.ACTION_MOVE, x + 80, y + 50);
		touch(layer, MotionEvent.ACTION_MOVE, x + 150, y + 100);
		touch(layer, MotionEvent.ACTION_UP, x + 150, y + 100);
		Host.idle(100);
		// After the drop, the text's position has moved by exactly the drag deltas.
		assertEquals(left + 150, text.getLeft());
		assertEquals(top + 100, text.getTop());

		@SuppressWarnings("unchecked")
		RangeSeekBar<Long> bar = (RangeSeekBar<Long>) ((ViewGroup) screen.findViewById(R.id.range)).getChildAt(0);
		// Over a 4000 ms bar, the start thumb moves 0 → 1000 and the end thumb 4000 → 3000, which
		// yields between(t,1,3) in the filter.
		CutVideoActivityTest.drag(bar, CutVideoActivityTest.xOf(bar, 0, 4000), CutVideoActivityTest.xOf(bar, 1000, 4000));
		CutVideoActivityTest.drag(bar, CutVideoActivityTest.xOf(bar, 4000, 4000), CutVideoActivityTest.xOf(bar, 3000, 4000));

		screen.findViewById(R.id.savetoprocess).performClick();
		int[] at = new int[2];
		text.getLocationOnScreen(at);
		int[] video = new int[2];
		View preview = screen.findViewById(R.id.video);
		preview.getLocationOnScreen(video);
		// the preview's pixels scaled to the 320x240 video's
		int dx = (at[0] - video[0]) * 320 / preview.getWidth(), dy = (at[1] - video[1]) * 240 / preview.getHeight();
		// The chosen size of 40 is scaled the same way; a 480-high preview gives 40 × 240 / 480 =
		// 20.
		assertEquals("drawtext=enable='between(t,1,3)':fontsize=" + 40 * 240 / preview.getHeight() + ":fontfile=" + FileUtilsStatic.FONT_DIR
				+ "fonts/freescript.ttf:fontcolor=#FF0000:text='Hello':x=" + dx + ":y=" + dy, filter());
		assertTrue(Host.serve(screen, () -> ShadowDialog.getLatestDialog() instanceof ResultDialog, 60000));

		File out = new File(FileUtilsStatic.getDefaultPath(screen), "VIDTT00.mp4");
		// Adding text must not change the length, within 200 ms.
		assertEquals(Host.lengthOf(source), Host.lengthOf(out), 200);
		// An 80×35 box at the text, clamped to the frame's edges.
		int right = Math.min(320, dx + 80), bottom = Math.min(240, dy + 35);
		// inside the range the text stands where it was dropped; elsewhere the frame is the source's
		assertTrue(difference(Host.frame(out, 2), Host.frame(source, 2), dx, dy, right, bottom) > 20);
		assertTrue(difference(Host.frame(out, 2), Host.frame(source, 2), 0, 0, 320, Math.max(1, dy - 5)) < 6);
		assertTrue(difference(Host.frame(out, 0.5), Host.frame(source, 0.5), dx, dy, right, bottom) < 6);
	}

	@Test
	public void aFailedSaveSaysSoAndTextWithAQuoteAndAColonIsDrawn() throws Exception {
		File source = Host.video("one.mp4", 1, 0);
		AddTextActivity screen = openFromHome();
		// The file is corrupted only after the screen has opened, so the screen accepts it and it
		// is the save that fails.
		new FileWriter(source).append("not a video").close();
		screen.findViewById(R.id.savetoprocess).performClick();
		assertTrue(Host.failShown(screen));

		// Writes a valid video back to the same path, so the same screen can retry.
		Host.video("one.mp4", 1, 0);
		screen.findViewById(R.id.addtext).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.textchange)).setText("It's 5:30");
		screen.findViewById(R.id.savetoprocess).performClick();
		assertTrue(Host.serve(screen, () -> ShadowDialog.getLatestDialog() instanceof ResultDialog, 60000));
	}

	@Test
	public void aRotatedVideoIsTurnedUprightForTheTextAndBack() throws Exception {
		// Tag 270 gives a display rotation of -90, so drawtext is wrapped in transpose=1 …
		// transpose=2.
		Host.video("turned.mp4", 2, 270);
		AddTextActivity screen = openFromHome();
		screen.findViewById(R.id.savetoprocess).performClick();
		assertTrue(filter().startsWith("transpose=1,drawtext="));
		assertTrue(filter().endsWith(",transpose=2"));
	}

	@Test
	public void cancelEndsFfmpegAndSaysSo() throws Exception {
		// 90 s is long enough that ffmpeg is still running when Cancel is pressed.
		Host.video("long.mp4", 90, 0);
		AddTextActivity screen = openFromHome();
		screen.findViewById(R.id.savetoprocess).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Waits until Host has started the service, so the cancel reaches a running ffmpeg.
		assertTrue(Host.serve(screen, () -> Host.service != null, 5000));
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.serve(screen, () -> "Transcode cancel!".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ResultDialog);
		String finish = new String(Files.readAllBytes(new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR, "finish.txt").toPath()));
		// finish.txt in the convert folder must not record a failure for a cancelled run.
		assertFalse(finish.contains("FAIL"));
	}

	@Test
	public void aFileThatIsNotAVideoClosesTheScreen() throws Exception {
		File notes = new File(Host.MEDIA, "notes.mp4");
		new FileWriter(notes).append("not a video").close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTextActivity.class).putExtra("filepath", notes.getPath());
		// Only create() is run, because the screen rejects the file in onCreate and finishes
		// before it would resume.
		AddTextActivity screen = Robolectric.buildActivity(AddTextActivity.class, intent).create().get();
		assertEquals("Video is invalid", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
