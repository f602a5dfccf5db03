/*
 * Shows the user's selected photos as a swipeable slideshow and turns them into an MP4 video, with
 * an optional audio track. At start the photo list comes from PhotoUploadController, and its file
 * paths fill the static selectedImage list and a thumbnail gallery; the page fragments are static
 * and read that list and the static screen size directly. A Timer moves the pager forward once a
 * second during playback. To save, ProcessPhoto draws each photo centred on a dark gray frame of
 * the chosen size and writes the frames as numbered JPEGs into the workspace folder. On the UI
 * thread it then calls processMergeClip, which builds an ffmpeg argument array and starts
 * ffmpegService. getOutputContinusouly then reads the service's text files every second to update
 * progress and to detect the end of the run.
 */
package slideshow.videoshow.editvideo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.media.ffmpeg.ffmpegService;
import com.valnedor.dialog.DoYesOrNoInterface;
import com.valnedor.dialog.ResultDialog;
import com.valnedor.obj.Dimension;
import com.valnedor.util.FileUtilsStatic;
import com.valnedor.util.ScalingUtilities;
import com.valnedor.util.ScalingUtilities.ScalingLogic;
import com.valnedor.util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import us.feras.ecogallery.EcoGallery;
import us.feras.ecogallery.EcoGalleryAdapterView;
import us.feras.ecogallery.EcoGalleryAdapterView.OnItemClickListener;

/**
 * The four buttons share the onClick handler below. The DoYesOrNoInterface callbacks receive the
 * answer from the ResultDialog that is shown after a successful save.
 */
public class SlideShowActivity extends ActionBarActivity implements
		OnClickListener, DoYesOrNoInterface {
	private static final int PICK_IMAGE = 1;

	private static final int PICK_IMAGE_TAIL = 2;
	private ViewPager mViewPager;
	/**
	 * Set in onCreate from the display metrics. They are static because the static
	 * ScreenSlidePageFragment reads them to size its preview.
	 */
	static int widthScreen, heightScreen;
	/**
	 * File paths of the selected photos. Index i is pager page i and becomes frame i + 1 of the
	 * video. It is static so page fragments can read it without a reference to the activity.
	 */
	static ArrayList<String> selectedImage;
	EcoGallery ecoGallery;
	ImageAdapter imgAdapter;
	Button addFirst, playpause, saveBtn, putAudio;

	private static final int PICK_IMAGE_MULTI = 3;
	private static final int REQUEST_CODE_PICK_AUDIO = 113;

	PagerAdapter imageAdapter;

	SeekBar seekBar;
	TextView linkAudio;

	/**
	 * Page count reported by ScreenSlidePagerAdapter. It must be set before notifyDataSetChanged,
	 * or the pager keeps the old count.
	 */
	public int NUM_PAGES = 0;

	/**
	 * Page the next timer tick will show. The tick increments it after showing the page.
	 */
	int currentPage = 0;
	boolean isPlay = false;

	String saveFolder;

	ProgressDialog progress;
	Timer swipeTimer;

	private InterstitialAd interstitial;

	private BufferedReader outReader, finishReader, slideshowReader;

	private Handler displayOutputHandler;
	/**
	 * Set to true when the service reports FAIL or is no longer running. The polling runnable then
	 * stops rescheduling itself.
	 */
	public boolean mStopGettingOutput = false;
	Runnable mUpdateOutputTask = null;
	/**
	 * Full argument array, with "ffmpeg" first and the output path last, sent to ffmpegService.
	 */
	String[] cmdStr;
	ProgressDialog progressBar;
	AdView adView;

	String workspace;

	/**
	 * Output video path chosen by processMergeClip. The success dialog shows it.
	 */
	String saveFile = null;

	ResultDialog resultDialog;

	boolean loadAd = false;

	Activity activity;

	/**
	 * Outcome of the current run: 0 means success, otherwise TRANS_FAIL or TRANS_INTERRUPT.
	 * getOutputContinusouly resets it, and it picks the dialog shown at the end.
	 */
	int RESULT = 0;

	int TRANS_FAIL = 1;
	int TRANS_INTERRUPT = 2;

	PhotoUploadController mPhotoSelectionController;

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_screen_slide);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		heightScreen = metrics.heightPixels;
		widthScreen = metrics.widthPixels;

		activity = this;
		mContext =this;

		// Holds the photos picked in the selection screen. Both loadSelection and onActivityResult
		// read from it.
		mPhotoSelectionController = PhotoUploadController.getFromContext(this);

		progress = new ProgressDialog(mContext);

		saveFolder = FileUtilsStatic.getDefaultPath(mContext);
		// Frames are written to this subfolder and cleared before each save. Finished videos go in
		// saveFolder itself.
		workspace = saveFolder + "/workspace";
		FileUtilsStatic.createDirIfNotExist(saveFolder);
		FileUtilsStatic.createDirIfNotExist(workspace);

		/* buttun create dialog transcode */
		progressBar = new ProgressDialog(this);
		progressBar.setTitle("Transcoding...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		// Cancel records the interruption before asking the service to stop. When the poll next
		// finds the service gone, RESULT is already TRANS_INTERRUPT and a toast is shown instead
		// of the result dialog.
		progressBar.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						RESULT = TRANS_INTERRUPT;
						finishFFmpegCmd();
					}
				});
		// Back and outside taps are ignored, so the Cancel button is the only way to leave during
		// a run.
		progressBar.setCancelable(false);
		adView = (AdView) findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// loadAd tells pause() whether a banner exists to show again. On a failed load the view
		// stays hidden.
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				loadAd = true;

			}

			public void onAdFailedToLoad(int errorcode) {
				adView.setVisibility(View.GONE);
				loadAd = false;

			};
		});

		// Instantiate a ViewPager and a PagerAdapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		imageAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(imageAdapter);

		addFirst = (Button) findViewById(R.id.addfirst);
		addFirst.setOnClickListener(this);

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		playpause = (Button) findViewById(R.id.playpause);
		playpause.setOnClickListener(this);

		putAudio = (Button) findViewById(R.id.addaudio);
		putAudio.setOnClickListener(this);

		linkAudio = (TextView) findViewById(R.id.linkAudio);

		// Dragging stops auto-advance. Releasing jumps to the chosen page and restarts the timer,
		// whatever isPlay says; the play button image is not changed.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar bar) {

				currentPage = seekBar.getProgress();
				startTimer();
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {

				stopTimer();

			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {

			}
		});

		saveBtn = (Button) findViewById(R.id.savetoprocess);
		saveBtn.setOnClickListener(this);

		selectedImage = new ArrayList<String>();

		imgAdapter = new ImageAdapter(this);
		ecoGallery = (EcoGallery) findViewById(R.id.images);
		ecoGallery.setAdapter(imgAdapter);
		// Tapping a thumbnail stops playback so the timer does not move the pager away from the
		// chosen photo.
		ecoGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(
					EcoGalleryAdapterView<?> parent, View view,
					int position, long id) {
				pause();
				mViewPager.setCurrentItem(position);
			}
		});

		loadSelection();

	}

	/**
	 * Resolves each selected content URI to a file path and adds it to both the path list and the
	 * gallery adapter. It then refreshes the pager and the seek bar range. NUM_PAGES is assigned
	 * first so the pager's count is correct when it refreshes.
	 */
	private void loadSelection() {
		List<PhotoUpload> extras = mPhotoSelectionController
				.getAddPhotoSelected();

		ContentResolver contentResovler = getContentResolver();
		NUM_PAGES = extras.size();
		for (PhotoUpload s : extras) {
			String path = Utils.getPathFromContentUri(contentResovler,
					s.getOriginalPhotoUri());
			selectedImage.add(path);
			imgAdapter.add(path);
		}
		imageAdapter.notifyDataSetChanged();

		update();

	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * The Handler is created on the calling thread, the UI thread. The Timer thread only posts
	 * updateTask to it, so all view changes happen on the UI thread. The first tick comes after
	 * 500 ms and then one every 1000 ms. With NUM_PAGES = 3 the pages shown are 0, 1, 2, 0, 1…
	 * because reaching 3 wraps to 0 before showing.
	 */
	public void startTimer() {
		final Handler handler = new Handler();
		final Runnable updateTask = new Runnable() {
			public void run() {

				if (currentPage == NUM_PAGES) {
					currentPage = 0;
				}

				ecoGallery.setSelection(currentPage);
				seekBar.setProgress(currentPage);
				mViewPager.setCurrentItem(currentPage++, true);
			}
		};

		// A cancelled Timer cannot be rescheduled, so each start cancels the running one and creates
		// a new one.
		stopTimer();
		swipeTimer = new Timer();
		swipeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(updateTask);
			}
		}, 500, 1000);
	}

	/**
	 * Timer.cancel may be called more than once with no further effect, so this works whether or
	 * not a timer is running. A tick already posted to the handler can still run once after
	 * cancel.
	 */
	public void stopTimer() {
		if (swipeTimer != null) {
			swipeTimer.cancel();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Empties the workspace before any frames are written. Frames left from an earlier, longer
	 * selection would otherwise continue the numbered sequence that ffmpeg reads.
	 */
	public void mergeClip(int resolution, int width) {

		clearData();
		ProcessPhoto processPhoto = new ProcessPhoto(resolution, width);
		processPhoto.execute();
	}

	/**
	 * Deletes only the files directly inside workspace. listFiles returns null if the folder is
	 * missing, and then nothing is done.
	 */
	public void clearData() {
		File dir = new File(workspace);
		File[] f = dir.listFiles();
		if (f != null) {
			for (File ff : f) {
				ff.delete();

			}
		}
	}

	/**
	 * Picks the first output name that does not exist yet, resets the service's status files,
	 * builds the encoder options and starts the service. It then begins polling. It runs from
	 * ProcessPhoto.onPostExecute, after all frames exist.
	 */
	public void processMergeClip() {

		// Check the folder video exist or not. Ensure not overwrite old file
		File fV = null;
		int index = 0;
		clearLastOutput();
		while (true) {
			// The literal 0 is joined as text, so names run VIDSS00.mp4, VIDSS01.mp4 … and index
			// 10 gives VIDSS010.mp4.
			saveFile = saveFolder + "/" + "VIDSS" + 0 + index + ".mp4";
			fV = new File(saveFile);
			if (fV.exists()) {
				index++;
				continue;
			}
			break;
		}

		String cmdline = "-c:v mpeg4 -r 30 -pix_fmt yuv420p -preset ultrafast";
		// ultrafast, slow, medium
		if (audioFile != null) {
			// -shortest ends the output with the shorter of the two inputs, so a long audio track
			// does not extend the video past the last frame.
			cmdline += " -c:a aac -strict experimental -shortest";
		}

		// The frames written by ProcessPhoto have a three-digit suffix after this prefix. This
		// pattern is passed to ffmpeg as the image-sequence input.
		String org = workspace + "/" + "QQSSTT" + "%3d.jpg";

		if (audioFile != null)
			executeFFmpegCmd(cmdline, org, saveFile, audioFile);
		else
			executeFFmpegCmd(cmdline, org, saveFile);
		getOutputContinusouly();
	}

	/**
	 * Builds: ffmpeg -r 1/2 -i <pattern> <options…> <dest>. The input rate of 1/2 shows each frame
	 * for two seconds. Five fixed slots plus dest give length + 6; the default options split into
	 * 8 tokens, making a 14-element array with dest at index 13.
	 */
	private void executeFFmpegCmd(final String cmdLine, final String org,
			final String dest) {
		Log.d("test ffmpeg", "write log ok");
		// A leading space in cmdLine would create an empty first token. Spaces inside a path would
		// also split it.
		String delims = "[ ]+";
		final String[] cmdSplit = cmdLine.split(delims);

		cmdStr = new String[cmdSplit.length + 6];
		cmdStr[0] = "ffmpeg";
		cmdStr[1] = "-r";
		cmdStr[2] = "1/2";
		cmdStr[3] = "-i";
		cmdStr[4] = org;
		for (int i = 0; i < cmdSplit.length; i++) {
			cmdStr[i + 5] = cmdSplit[i];
		}
		cmdStr[cmdSplit.length + 5] = dest;

		Intent l_intent = new Intent(mContext, ffmpegService.class);
		// The array travels under FSCI with FSC set to 0. finishFFmpegCmd sends FSC 1 to the same
		// service.
		l_intent.putExtra("FSC", 0);
		l_intent.putExtra("FSCI", cmdStr);
		mContext.startService(l_intent);

	}

	/**
	 * Same as the other overload, with the audio file as a second -i input before the options.
	 * That needs eight fixed slots: with audio the options split into 13 tokens, so the array has
	 * 21 elements.
	 */
	private void executeFFmpegCmd(final String cmdLine, final String org,
			final String dest, final String audioFile) {
		Log.d("test ffmpeg", "write log ok");
		String delims = "[ ]+";
		final String[] cmdSplit = cmdLine.split(delims);

		cmdStr = new String[cmdSplit.length + 8];
		cmdStr[0] = "ffmpeg";
		cmdStr[1] = "-r";
		cmdStr[2] = "1/2";
		cmdStr[3] = "-i";
		cmdStr[4] = org;
		cmdStr[5] = "-i";
		cmdStr[6] = audioFile;
		for (int i = 0; i < cmdSplit.length; i++) {
			cmdStr[i + 7] = cmdSplit[i];
		}
		cmdStr[cmdSplit.length + 7] = dest;

		Intent l_intent = new Intent(mContext, ffmpegService.class);
		l_intent.putExtra("FSC", 0);
		l_intent.putExtra("FSCI", cmdStr);
		mContext.startService(l_intent);

	}

	/**
	 * Deletes and recreates as empty the four files the service writes to. Emptying finish.txt
	 * matters: a FAIL left from an earlier run would otherwise end the new poll on its first pass.
	 * The directory constant is joined with no separator, so it must end with one.
	 */
	private void clearLastOutput() {
		try {
			File outFile = new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "out.txt");
			outFile.delete();
			outFile.createNewFile();

			File sizeFile = new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
					+ "size.txt");
			sizeFile.delete();
			sizeFile.createNewFile();

			File finishFile = new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
					+ "finish.txt");
			finishFile.delete();
			finishFile.createNewFile();

			File slideshowFile = new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
					+ "slideshow.txt");
			slideshowFile.delete();
			slideshowFile.createNewFile();

		} catch (IOException e) {
			Log.e("Main-clearLastOutput", e.getMessage());
		}
	}

	/**
	 * Writes the first selected image as frame 000. With no selection it writes nothing, and ffmpeg
	 * then finds no frames and fails.
	 */
	public void createFirstImage(int width, int resolution, Dimension boundary) {
		// ProcessPhoto writes frame 001 from this same photo, so the first photo fills two frames
		// in a row.
		if (selectedImage.isEmpty())
			return;
		String location = selectedImage.get(0);
		String fileTailName = "000";

		Bitmap unscaledBitmap = ScalingUtilities.decodeFile(location, width,
				resolution, ScalingLogic.FIT);
		// A photo that cannot be decoded leaves its frame dark gray.
		if (unscaledBitmap == null)
			unscaledBitmap = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
		// The decoded image is fitted inside the boundary and drawn onto a canvas of exactly width
		// × resolution, so every frame has the same size for ffmpeg.
		Dimension returnDimen = ScalingUtilities.getScaledDimension(
				new Dimension(unscaledBitmap.getWidth(), unscaledBitmap
						.getHeight()), boundary);
		Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(
				unscaledBitmap, returnDimen.width, returnDimen.height,
				ScalingLogic.FIT);

		unscaledBitmap.recycle();

		Bitmap resultBitmap = Bitmap.createBitmap(width, resolution,
				Config.ARGB_8888);
		Canvas cvs1 = new Canvas(resultBitmap);

				cvs1.drawColor(Color.DKGRAY);
		// Centering uses integer division before the float conversion. A 568×300 fit in a 568×320
		// frame gives top = (320 − 300) / 2 = 10.
		if (returnDimen.width == width) {
			float top = (resolution - returnDimen.height) / 2;
			cvs1.drawBitmap(scaledBitmap, 0, top, null);
		} else if (returnDimen.height == 320) {
			float left = (width - returnDimen.width) / 2;
			cvs1.drawBitmap(scaledBitmap, left, 0, null);
		} else {
			float left = (width - returnDimen.width) / 2;
			float top = (resolution - returnDimen.height) / 2;
			cvs1.drawBitmap(scaledBitmap, left, top, null);
		}

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// JPEG at quality 100 is encoded in memory and then written in one call. An
			// IOException skips only this frame.
			resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			File f = new File(workspace + File.separator + "QQSSTT"
					+ fileTailName + ".jpg");
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes frames 000 onward like ProcessPhoto does, but on the calling thread. The frame size
	 * is fixed here at 320 high and 320 wide, or 568 wide when resolution is 320. The loop runs
	 * NUM_PAGES times through imageAdapter.getCount().
	 */
	public void createImageFile(int resolution) {

		String fileTailName;

		int width = 320;
		if (resolution == 320) {
			width = 568;
		}
		Dimension boundary = new Dimension(width, resolution);

		createFirstImage(width, resolution, boundary);

		for (int i = 0; i < imageAdapter.getCount(); i++) {
			String location = selectedImage.get(i);

			Bitmap unscaledBitmap = ScalingUtilities.decodeFile(location, width,
					resolution, ScalingLogic.FIT);
			Dimension returnDimen = ScalingUtilities.getScaledDimension(
					new Dimension(unscaledBitmap.getWidth(), unscaledBitmap
							.getHeight()), boundary);
			Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(
					unscaledBitmap, returnDimen.width, returnDimen.height,
					ScalingLogic.FIT);

			unscaledBitmap.recycle();

			Bitmap resultBitmap = Bitmap.createBitmap(width, resolution,
					Config.ARGB_8888);
			Canvas cvs1 = new Canvas(resultBitmap);

						cvs1.drawColor(Color.DKGRAY);
			if (returnDimen.width == width) {
				float top = (resolution - returnDimen.height) / 2;
				cvs1.drawBitmap(scaledBitmap, 0, top, null);
			} else if (returnDimen.height == 320) {
				float left = (width - returnDimen.width) / 2;
				cvs1.drawBitmap(scaledBitmap, left, 0, null);
			} else {
				float left = (width - returnDimen.width) / 2;
				float top = (resolution - returnDimen.height) / 2;
				cvs1.drawBitmap(scaledBitmap, left, top, null);
			}

			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				// Frame numbers are padded to three digits to follow frame 000: i = 0 gives 001
				// and i = 11 gives 012. From 100 the number is used as is, and past 999 it grows
				// to four digits.
				int v = i + 1;
				if (v < 10) {
					fileTailName = "00" + v;
				} else if (v >= 100) {
					fileTailName = v + "";
				} else {
					fileTailName = "0" + v;
				}

				File f = new File(workspace + File.separator + "QQSSTT"
						+ fileTailName + ".jpg");
				f.createNewFile();
				FileOutputStream fo = new FileOutputStream(f);
				fo.write(bytes.toByteArray());
				fo.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Polls once a second on a Handler bound to the UI thread, so progress and dialog updates run
	 * there. Each pass rereads the three status files from the start. The last line of
	 * slideshow.txt sets the progress bar; the bar's maximum is the number of photos. The run ends
	 * when finish.txt's last line is FAIL or when ffmpegService no longer appears among running
	 * services. The outcome then comes from RESULT.
	 */
	public void getOutputContinusouly() {
		mStopGettingOutput = false;
		// A cancel or failure of the previous run no longer counts.
		RESULT = 0;
		displayOutputHandler = new Handler();
		progressBar.setMax(imageAdapter.getCount());
		progressBar.show();
		progressBar.setProgress(0);
		try {

			mUpdateOutputTask = new Runnable() {
				public void run() {
					StringBuilder text = new StringBuilder();
					String line;

					String linesize = null;
					String linecheck = null;
					try {

						outReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
										+ "out.txt")));
						while (((line = outReader.readLine()) != null)) {
							text.append(line);
							text.append(System.getProperty("line.separator"));
						}

						slideshowReader = new BufferedReader(new FileReader(
								new File(
										FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
												+ "slideshow.txt")));
						while (((line = slideshowReader.readLine()) != null)) {
							linesize = line;
						}

						finishReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
										+ "finish.txt")));
						while (((line = finishReader.readLine()) != null)) {
							linecheck = line;
						}

					} catch (Exception e) {
						Log.e("Main-Runnalbe", e.getMessage());
					} finally {
						try {
							if (outReader != null)
								outReader.close();
							if (slideshowReader != null)
								slideshowReader.close();
							if (finishReader != null)
								finishReader.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (linesize != null) {
						// The last line of slideshow.txt must be an integer. It is parsed outside
						// the try, so other text is not caught here.
						int frameNumber = Integer.valueOf(linesize.trim());
						progressBar.setProgress(frameNumber);
					}
					if (linecheck != null
							&& linecheck.trim().equalsIgnoreCase("FAIL")) {
						if (progressBar.isShowing()) {
							progressBar.dismiss();
						}

						RESULT = TRANS_FAIL;
						mStopGettingOutput = true;

					}
					// Both normal completion and a cancel are detected here, because the service
					// has stopped. RESULT then tells them apart.
					if (!isFFmpegServiceRunning()) {
						mStopGettingOutput = true;
					}
					if (mStopGettingOutput) {
						progressBar.dismiss();

						if (RESULT == TRANS_FAIL) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext);
							builder.setTitle("Transcode fail!");
							builder.setMessage("Making slideshow was not success.");
							builder.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create();
							builder.show();
						}

						else if (RESULT == TRANS_INTERRUPT) {
							Toast.makeText(mContext, "Transcode cancel!",
									Toast.LENGTH_SHORT).show();
						} else {

							resultDialog = new ResultDialog(activity,
									saveFile, SlideShowActivity.this);
							resultDialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));
							resultDialog.show();
							resultDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						}
						// Ending without reposting stops the loop. Otherwise the same runnable
						// schedules itself again in one second.
						displayOutputHandler.removeCallbacks(this);
					} else {
						displayOutputHandler.postDelayed(this, 1000);
					}
				}
			};
			displayOutputHandler.removeCallbacks(mUpdateOutputTask);
			displayOutputHandler.postDelayed(mUpdateOutputTask, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends FSC 1 only while the service is running, so cancelling after it has stopped does not
	 * start it again.
	 */
	private void finishFFmpegCmd() {
		if (isFFmpegServiceRunning()) {
			Intent l_intent = new Intent(getApplicationContext(),
					ffmpegService.class);
			l_intent.putExtra("FSC", 1);
			startService(l_intent);
		}
	}

	/**
	 * Compares the full class name of every running service that ActivityManager lists;
	 * Integer.MAX_VALUE asks for all of them. It returns true on the first match.
	 */
	private boolean isFFmpegServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.media.ffmpeg.ffmpegService".equals(service.service
					.getClassName())) {

				return true;
			}
		}
		return false;
	}

	/**
	 * Thumbnail renderer for the gallery. It fits the photo into a widthVideo × heightVideo dark
	 * gray square. If the file cannot be decoded it returns null, and the ImageView is left empty.
	 */
	private Bitmap processGallery(String location, int widthVideo,
			int heightVideo) {

		Bitmap ret = null;
		Dimension boundary = new Dimension(widthVideo, heightVideo);
		Bitmap unscaledBitmap = ScalingUtilities.decodeFile(location,
				widthVideo, heightVideo, ScalingLogic.FIT);
		if (unscaledBitmap != null) {
			Dimension returnDimen = ScalingUtilities.getScaledDimension(
					new Dimension(unscaledBitmap.getWidth(), unscaledBitmap
							.getHeight()), boundary);

			Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(
					unscaledBitmap, returnDimen.width, returnDimen.height,
					ScalingLogic.FIT);

			unscaledBitmap.recycle();

			ret = Bitmap.createBitmap(widthVideo, heightVideo,
					Config.ARGB_8888);
			Canvas cvs1 = new Canvas(ret);

						cvs1.drawColor(Color.DKGRAY);
			if (returnDimen.width == widthVideo) {
				float top = (heightVideo - returnDimen.height) / 2;
				cvs1.drawBitmap(scaledBitmap, 0, top, null);
			} else if (returnDimen.height == heightVideo) {
				float left = (widthVideo - returnDimen.width) / 2;
				cvs1.drawBitmap(scaledBitmap, left, 0, null);
			} else {
				float top = (heightVideo - returnDimen.height) / 2;
				float left = (widthVideo - returnDimen.width) / 2;
				cvs1.drawBitmap(scaledBitmap, left, top, null);
			}
		}
		return ret;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branch does not check resultCode: returning from the picker always rebuilds both
		// lists from the controller's current selection, even after a cancel.
		if (requestCode == PICK_IMAGE_MULTI) {

			selectedImage.clear();
			imgAdapter.clear();
			List<PhotoUpload> extras = mPhotoSelectionController
					.getAddPhotoSelected();

			ContentResolver contentResovler = getContentResolver();
			NUM_PAGES = extras.size();
			for (PhotoUpload s : extras) {
				String path = Utils.getPathFromContentUri(contentResovler,
						s.getOriginalPhotoUri());
				selectedImage.add(path);
				imgAdapter.add(path);
			}

			imageAdapter.notifyDataSetChanged();
			update();

		}

		else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_CODE_PICK_AUDIO && data != null) {
			String path = null;

			Uri uri = data.getData();
			// Content URIs are turned into file paths through the DATA column. Other URIs use
			// their path part directly.
			if (uri != null && "content".equals(uri.getScheme())) {
				Cursor cursor = this.getContentResolver().query(uri,
						new String[] { android.provider.MediaStore.Files.FileColumns.DATA },
						null, null, null);
				cursor.moveToFirst();

				path = cursor.getString(0);

				cursor.close();
			} else if (uri != null) {
				path = uri.getPath();
			}

			if (path != null) {
				String fileExt = FileUtilsStatic.getExtensionWithDot(path);
				// The extension is compared with its dot, so audio_extensions entries must include
				// it. A file with an unlisted extension leaves the previous audioFile and label
				// unchanged.
				if (Arrays.asList(FileUtilsStatic.audio_extensions).contains(
						fileExt)) {
					linkAudio.setText(FileUtilsStatic.URItoFileName(path));
					audioFile = path;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void update() {
		// The maximum equals the photo count, so the seek bar can reach one step past the last
		// page. Releasing it there sets currentPage to NUM_PAGES, which the timer wraps to 0.
		seekBar.setMax(selectedImage.size());
	}

	@Override
	public void onClick(View v) {

		// The picker result is not read from the returned Intent. onActivityResult takes the
		// selection from mPhotoSelectionController.
		if (v.getId() == R.id.addfirst) {
			Intent i = new Intent(this, UserPhotosFragment.class);
			startActivityForResult(i, PICK_IMAGE_MULTI);

		} else if (v.getId() == R.id.playpause) {
			if (!isPlay) {
				play();

			} else {
				pause();

			}
		} else if (v.getId() == R.id.savetoprocess) {
			// Playback stops before saving so timer ticks do not keep changing the pager while
			// frames are made.
			pause();
		

			showProcessingDialog();

		} else if (v.getId() == R.id.addaudio) {

			Intent target = new Intent();
			target.setType("audio/*");
			target.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(target, "Select Audio "),
					REQUEST_CODE_PICK_AUDIO);

		}

	}

	/**
	 * Asks for an output size and starts the save when OK is pressed. The spinner text sets the
	 * frame height and width: 420p gives 480×852, 720p gives 1280×720, and 1080p gives 1920×1080.
	 * Any other choice keeps the default 568×320.
	 */
	private void showProcessingDialog() {
		 AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
	        alert.setMessage("Select :");
	        alert.setTitle("Properties");
	        LayoutInflater inflater = (LayoutInflater) this.mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        final View v = inflater.inflate(R.layout.screendevice, null);
	        alert.setView(v);
	        // Click ok button
	        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                Spinner ss = (Spinner) v.findViewById(R.id.spinner1);
	                int resolution = 320, width = 568;

	                if (ss.getSelectedItem().toString().equals("420p")) {
	                    resolution = 480;
	                    width = 852;
	                }
	                else if (ss.getSelectedItem().toString().equals("720p")) {
	                    resolution = 720;
	                    width = 1280;
	                }
	                else if (ss.getSelectedItem().toString().equals("1080p")) {
	                    resolution = 1080;
	                    width = 1920;
	                }
	                mergeClip(resolution, width);
	            }
	        });

	        // Click Cancel button
	        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	        alert.create();
	        alert.show();
	}

	

	/**
	 * Path of the chosen audio track. While null, the video is made without sound and the
	 * audio-free ffmpeg overload is used.
	 */
	static String audioFile;

	/**
	 * Hides the banner during playback. pause() brings it back only if an ad has loaded.
	 */
	private void play() {

		isPlay = true;
		startTimer();
		playpause.setBackgroundResource(R.drawable.pause90);
		adView.setVisibility(View.GONE);

	}

	private void pause() {

		isPlay = false;
		stopTimer();
		playpause.setBackgroundResource(R.drawable.play90);
		if (loadAd)
			adView.setVisibility(View.VISIBLE);

	}

	/**
	 * Stops the timer so it does not keep posting page changes while the activity is not in the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		pause();
		super.onPause();
	}

	/**
	 * One slideshow page. Its index is stored in the argument bundle, so a fragment that
	 * FragmentStatePagerAdapter recreates still knows which photo to show.
	 */
	public static class ScreenSlidePageFragment extends Fragment {

		public static final String ARG_PAGE = "page";

		private int position;

		ImageView imgItem;

		public static ScreenSlidePageFragment create(int pageNumber) {
			ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_PAGE, pageNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			position = getArguments().getInt(ARG_PAGE);

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_screen_slide_page, container, false);
			imgItem = (ImageView) rootView.findViewById(R.id.imgslide);

			return rootView;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {

			// The position must still be valid in selectedImage. processImage may return null,
			// which leaves the page blank.
			if (selectedImage != null) {

				Bitmap proBitmap = processImage(selectedImage.get(position));
				imgItem.setImageBitmap(proBitmap);

			}

		}

		/**
		 * Fits the photo into a canvas as wide as the screen and half as tall. A 1080×1920 screen
		 * gives a 1080×960 page. If the size is unknown it uses 200 for each side, and writing 200
		 * into widthScreen changes that static value for later pages too.
		 */
		private Bitmap processImage(String location) {

			Bitmap ret = null;

			if (widthScreen == 0) {
				widthScreen = 200;
			}
			int heightVideo = 200;
			if (heightScreen != 0) {
				heightVideo = heightScreen / 2;
			}
			Dimension boundary = new Dimension(widthScreen, heightVideo);

			Bitmap unscaledBitmap = ScalingUtilities.decodeFile(location,
					widthScreen, heightVideo, ScalingLogic.FIT);
			if (unscaledBitmap != null) {
				Dimension returnDimen = ScalingUtilities.getScaledDimension(
						new Dimension(unscaledBitmap.getWidth(), unscaledBitmap
								.getHeight()), boundary);

				Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(
						unscaledBitmap, returnDimen.width, returnDimen.height,
						ScalingLogic.FIT);

				unscaledBitmap.recycle();

				ret = Bitmap.createBitmap(widthScreen, heightVideo,
						Config.ARGB_8888);
				Canvas cvs1 = new Canvas(ret);

								cvs1.drawColor(Color.DKGRAY);
				if (returnDimen.width == widthScreen) {
					float top = (heightVideo - returnDimen.height) / 2;
					cvs1.drawBitmap(scaledBitmap, 0, top, null);
				} else if (returnDimen.height == heightVideo) {
					float left = (widthScreen - returnDimen.width) / 2;
					cvs1.drawBitmap(scaledBitmap, left, 0, null);
				} else {
					float top = (heightVideo - returnDimen.height) / 2;
					float left = (widthScreen - returnDimen.width) / 2;
					cvs1.drawBitmap(scaledBitmap, left, top, null);
				}
			}
			return ret;
		}
	}

	/**
	 * Runs the save in three steps: a non-cancelable progress dialog on the UI thread, frame
	 * rendering off it, then processMergeClip back on the UI thread. The ffmpeg service therefore
	 * starts only after every frame is on disk.
	 */
	class ProcessPhoto extends AsyncTask<Void, Integer, Void> {
		private final ProgressDialog dialog = new ProgressDialog(
				SlideShowActivity.this);
		int resolution;
		int width;

		public ProcessPhoto(int res, int w) {
			this.resolution = res;
			this.width = w;
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Processing Photo. Please wait...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String fileTailName;
			Dimension boundary = new Dimension(width, resolution);
			createFirstImage(width, resolution, boundary);
			for (int i = 0; i < selectedImage.size(); i++) {
				String location = selectedImage.get(i);

				Bitmap unscaledBitmap = ScalingUtilities.decodeFile(location,
						width, resolution, ScalingLogic.FIT);
				// An image that fails to decode becomes a 1×1 bitmap, so its frame is still
				// written, dark gray, and numbering stays continuous.
				if (unscaledBitmap == null)
					unscaledBitmap = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
				Dimension returnDimen = ScalingUtilities.getScaledDimension(
						new Dimension(unscaledBitmap.getWidth(), unscaledBitmap
								.getHeight()), boundary);
				Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(
						unscaledBitmap, returnDimen.width, returnDimen.height,
						ScalingLogic.FIT);

				unscaledBitmap.recycle();

				Bitmap resultBitmap = Bitmap.createBitmap(width, resolution,
						Config.ARGB_8888);
				Canvas cvs1 = new Canvas(resultBitmap);

								cvs1.drawColor(Color.DKGRAY);
				if (returnDimen.width == width) {
					float top = (resolution - returnDimen.height) / 2;
					cvs1.drawBitmap(scaledBitmap, 0, top, null);
				} else if (returnDimen.height == resolution) {
					float left = (width - returnDimen.width) / 2;
					cvs1.drawBitmap(scaledBitmap, left, 0, null);
				} else {
					float left = (width - returnDimen.width) / 2;
					float top = (resolution - returnDimen.height) / 2;
					cvs1.drawBitmap(scaledBitmap, left, top, null);
				}

				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					resultBitmap
							.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
					// Frame 000 is the duplicated first photo, so photo i is written as i + 1.
					// With 12 photos the last frame is 012.
					int v = i + 1;
					if (v < 10) {
						fileTailName = "00" + v;
					} else if (v >= 100) {
						fileTailName = v + "";
					} else {
						fileTailName = "0" + v;
					}

					File f = new File(workspace + File.separator + "QQSSTT"
							+ fileTailName + ".jpg");
					f.createNewFile();
					FileOutputStream fo = new FileOutputStream(f);
					fo.write(bytes.toByteArray());
					fo.close();

				} catch (IOException e) {
					e.printStackTrace();
				}

				// report progress as a percentage once enough images are done
				if (imageAdapter.getCount() >= 5 && i >= 5)
					publishProgress(i * 100 / imageAdapter.getCount());

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			dialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			this.dialog.dismiss();

			processMergeClip();
		}
	}

	/**
	 * Gallery adapter over the same paths as selectedImage. Each getView call decodes and redraws
	 * the file on the UI thread, with no caching between calls.
	 */
	private class ImageAdapter extends ArrayAdapter<String> {

		private Context context;

		public ImageAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.imagegallery, parent, false);
			}

			ImageView image = (ImageView) v.findViewById(R.id.imggallery);
			Bitmap itemGallery = processGallery(getItem(position), 70, 70);
			image.setImageBitmap(itemGallery);
			return v;
		}
	}

	@Override
	public void doIfYes(String fileResultName) {
		// Opens the file name from ResultDialog with any app that handles video.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(fileResultName),
				"video/*");
		startActivity(intent);
	}

	@Override
	public void doIfNo() {
		
	}


	/**
	 * Creates a new page fragment for each position on request. The page count comes from
	 * NUM_PAGES.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			Log.v("adapter", "getitem" + String.valueOf(position));
			return ScreenSlidePageFragment.create(position);
		}

		@Override
		public int getCount() {
			Log.v("adapter", "getcount" + String.valueOf(NUM_PAGES));
			return NUM_PAGES;
		}

	}


}
