/*
 * Runs the app's home screen on Robolectric from a plain main method: main hands this class to
 * JUnit, whose Robolectric runner calls home, which prepares the host, builds the activity, waits,
 * then reads the screen.
 */
package slideshow.videoshow.editvideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (the README's start command, not a test): Robolectric as the device. Mounts storage,
 * registers the media store, starts HomeActivity, prints its rows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		// Exit status is 0 only when every test passed, so a calling script can tell the two
		// apart; each failure's stack trace has already gone to stderr.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void home() throws Exception {
		Host.setUp();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Host.idle(100);
		ListView list = (ListView) home.findViewById(R.id.list);
		// Only rows the ListView has made as children are printed, which can be fewer than the
		// adapter's items when the list runs past the screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.title)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.detail)).getText());
		}
		View screen = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the picture matches the window as
		// drawn.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and FileOutputStream fails when no target
		// folder exists there.
		File png = new File("target/home.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality of 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png);
	}
}
