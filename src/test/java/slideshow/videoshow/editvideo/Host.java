package slideshow.videoshow.editvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.GridView;

import com.media.ffmpeg.ffmpegService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import media.store.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * What Android itself does for the app, done for the tests and the start: mounted storage, the
 * media store, media lengths for the player and the metadata reader, and the ffmpeg service
 * started, listed as running and unlisted once it stops itself. Media are made with ffmpeg.
 */
public class Host {
	/** External storage; one folder for every test, since the app keeps its paths in constants. */
	public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
	public static final File MEDIA = new File(SDCARD, "DCIM");

	static ServiceController<ffmpegService> service;
	/** Every command the service was asked to run, in order. */
	public static final List<String[]> commands = new ArrayList<String[]>();
	static int startId;

	public static void setUp() {
		deleteTree(SDCARD);
		MEDIA.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		service = null;
		commands.clear();
	}

	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	public static File photo(String name, int width, int height, String color) {
		File file = new File(MEDIA, name);
		ffmpeg("-f", "lavfi", "-i", "color=" + color + ":size=" + width + "x" + height, "-frames:v", "1", file.getPath());
		return file;
	}

	/**
	 * A test-pattern video with a tone. rotateTag is the tag ffmpeg 5's mp4 muxer turns into the
	 * display rotation: 270 gives -90, how a phone held upright records; 0 leaves it unrotated.
	 */
	public static File video(String name, double seconds, int rotateTag) {
		File file = new File(MEDIA, name);
		File plain = rotateTag != 0 ? new File(SDCARD, "plain-" + name) : file;
		ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=24", "-f", "lavfi", "-i", "sine=frequency=440",
				"-t", String.valueOf(seconds), "-g", "12", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac",
				plain.getPath());
		if (rotateTag != 0) {
			ffmpeg("-i", plain.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=" + rotateTag, file.getPath());
			plain.delete();
		}
		registerLength(file);
		return file;
	}

	public static File audio(String name, double seconds) {
		File file = new File(MEDIA, name);
		ffmpeg("-f", "lavfi", "-i", "sine=frequency=660", "-t", String.valueOf(seconds), file.getPath());
		return file;
	}

	/** Gives the metadata reader's shadow the real length, as a device knows it. */
	public static void registerLength(File file) {
		String path = file.getAbsolutePath();
		int millis = (int) Math.round(Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries",
				"format=duration", "-of", "default=noprint_wrappers=1:nokey=1", path).trim()) * 1000);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
	}

	/** The store Uri of a file, as the store stand-in lists it. */
	public static Uri storeUri(File file) {
		Uri table = file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: file.getName().endsWith(".mp3") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		for (Uri uri : MediaStoreAdapter.query(RuntimeEnvironment.getApplication().getContentResolver(), table))
			if (file.getAbsolutePath().equals(com.valnedor.util.Utils.getPathFromContentUri(
					RuntimeEnvironment.getApplication().getContentResolver(), uri)))
				return uri;
		throw new AssertionError("not in the store: " + file);
	}

	/**
	 * Taps the screen's button, which opens a picker for a result; taps the picker's grid at the
	 * given positions, then Done, and hands the picker's answer back to the screen.
	 */
	public static void pick(Activity screen, int button, Class<? extends Activity> pickerClass, int... positions) {
		screen.findViewById(button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(pickerClass, request.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.grid);
		for (int position : positions)
			grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		picker.findViewById(R.id.done).performClick();
		shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle(100);
	}

	/** Taps the screen's audio button and answers its chooser with the given file. */
	public static void chooseAudio(Activity screen, Uri audio) {
		screen.findViewById(R.id.addaudio).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(audio));
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper while it starts the ffmpeg service for each start a screen asks for,
	 * lists it to the screen while ffmpeg runs and unlists it once it stops itself, until done holds.
	 */
	public static boolean serve(Context screen, BooleanSupplier done, long timeoutMillis) {
		ActivityManager manager = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			turn(manager, 250);
			if (done.getAsBoolean())
				return true;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return false;
	}

	/** Serves until the screen shows its "Transcode fail!" alert. */
	public static boolean failShown(Context screen) {
		return serve(screen, () -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			return alert != null && alert.isShowing() && "Transcode fail!".equalsIgnoreCase(String.valueOf(shadowOf(alert).getTitle()));
		}, 60000);
	}

	/**
	 * Runs the tasks due in the next millis one at a time; a service that a task starts is running
	 * before the next task, as the system lists it when startService returns.
	 */
	static void turn(ActivityManager manager, long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		for (Duration next; ; looper.runOneTask()) {
			track(manager);
			next = looper.getNextScheduledTaskTime();
			if (next.toMillis() == 0 || next.toMillis() > end)
				break;
		}
		if (end > SystemClock.uptimeMillis())
			looper.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
	}

	static void track(ActivityManager manager) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (!ffmpegService.class.getName().equals(intent.getComponent().getClassName()))
				continue;
			if (service == null) {
				// listed first: the controller runs the main looper, and with it the screen's poller
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName(app, ffmpegService.class);
				shadowOf(manager).setServices(new ArrayList<ActivityManager.RunningServiceInfo>(Collections.singletonList(info)));
				service = Robolectric.buildService(ffmpegService.class, intent).create();
			}
			if (intent.getIntExtra("FSC", -1) == 0)
				commands.add(intent.getStringArrayExtra("FSCI"));
			service.withIntent(intent).startCommand(0, ++startId);
		}
		if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
			shadowOf(manager).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
		}
	}

	public static void ffmpeg(String... args) {
		List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
		command.addAll(Arrays.asList(args));
		run(command.toArray(new String[0]));
	}

	/** Length of a media file in ms. */
	public static long lengthOf(File file) {
		return Math.round(Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
				"default=noprint_wrappers=1:nokey=1", file.getPath()).trim()) * 1000);
	}

	/** ffprobe's "key=value" lines for the given -show_entries. */
	public static String probe(File file, String entries) {
		return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=noprint_wrappers=1", file.getPath());
	}

	/** The RGB pixels of the frame at the given second, as stored (not turned). */
	public static Bitmap frame(File file, double second) {
		File png = new File("target/frame.png").getAbsoluteFile();
		ffmpeg("-noautorotate", "-ss", String.valueOf(second), "-i", file.getPath(), "-frames:v", "1", png.getPath());
		return android.graphics.BitmapFactory.decodeFile(png.getPath());
	}

	static String run(String... command) {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			InputStream in = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			if (process.waitFor() != 0)
				throw new AssertionError(String.join(" ", command) + "\n" + out);
			return out.toString("UTF-8");
		} catch (IOException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

}
