/*
 * Lets the user place styled text over a video and burns it into a new MP4 with ffmpeg. The
 * activity previews the video in a VideoView, and a RangeSeekBar selects the time window in which
 * the text will appear. The user drags a TextView over the preview and sets its text, size, font
 * and colour through dialogs. On save, the text view's on-screen offset and size are scaled to
 * video pixels and built into a drawtext filter, which is handed to ffmpegService. A handler then
 * polls the service's status files once per second to drive a progress dialog and pick the result
 * dialog. A weak handler separately keeps the seek bar in step with playback.
 */
package slideshow.videoshow.editvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.blahti.example.drag.DragController;
import com.blahti.example.drag.DragLayer;
import com.blahti.example.drag.MyAbsoluteLayout;
import com.flurry.android.FlurryAgent;
import com.media.ffmpeg.ffmpegService;
import com.valnedor.adapter.CustomSpinnerAdapter;
import com.valnedor.dialog.ColorPickerDialog;
import com.valnedor.dialog.DoYesOrNoInterface;
import com.valnedor.dialog.ResultDialog;
import com.valnedor.obj.RangeSeekBar;
import com.valnedor.obj.RangeSeekBar.OnRangeSeekBarChangeListener;
import com.valnedor.obj.SpinnerItem;
import com.valnedor.obj.WeakHandler;
import com.valnedor.util.FileUtilsStatic;
import com.videoeditting.cut.FFmpegMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Acts as click, long-click and touch listener so the text view can be dragged and the buttons
 * handled, and as the DoYesOrNoInterface callback for the ResultDialog shown after a successful
 * run.
 */
public class AddTextActivity extends ActionBarActivity implements OnClickListener, OnLongClickListener, OnTouchListener, DoYesOrNoInterface {
	public static final boolean Debugging = false;
	
	private static final int CHANGE_TOUCH_MODE_MENU_ID = Menu.FIRST;	
    /**
     * The single message code that VideoPlayerHandler reacts to; each one triggers a
     * playback-position update.
     */
    private static final int SHOW_PROGRESS = 2;
    /**
     * Passed by showOverlay() into showOverlay(int).
     */
    private static final int OVERLAY_TIMEOUT = 4000;
    private static final int OVERLAY_INFINITE = 3600000;

	View addText, addColor, saveToProcess;
	TextView tv;
	private float mDensity;
	private DragController mDragController;   // Object that handles a drag-drop sequence. It interacts with DragSource and DropTarget objects.
    private DragLayer mDragLayer;             // The ViewGroup that supports drag-drop.
	String workspace, saveFolder;
	Activity activity;
	String videoLocation, textFont;
	/**
	 * Duration in milliseconds from the file's metadata; it is the seek bar's upper bound and the
	 * progress dialog's maximum.
	 */
	Long timeInmillisec;
	String textContent;
	int textSize, maxValue, minValue;
	int xText, yText;
	VideoView mVideoview;
	/**
	 * True while the range bar is being dragged; canShowProgress() then returns false, so the
	 * playback tick stops overwriting the position the user is choosing.
	 */
	boolean mDragging=false;
	ProgressDialog progressBar;
	RangeSeekBar<Long> seekBar;
	TextView startTime, endTime, middleTime;
	FrameLayout rangeLayout;
	/**
	 * Screen coordinates captured by the text and size listeners before they re-pin the text view.
	 */
	float xTextView1, xVid1, yTextView1, yVid1;
	Context mContext;
	String saveFile = null;
	/**
	 * RESULT holds 0 for success, or TRANS_FAIL or TRANS_INTERRUPT; the polling task reads it once
	 * polling stops to decide which dialog or toast to show.
	 */
	int RESULT=0,TRANS_FAIL=1, TRANS_INTERRUPT=2;
	String waterMarkFolder = null;
	/**
	 * Scratch array shared by every getLocationOnScreen call; each caller copies both values out
	 * before the next call overwrites them.
	 */
	private final int[] mCoordinatesTemp = new int[2];
	/**
	 * False, so a touch down on the text view starts a drag and onLongClick does nothing.
	 */
	private boolean mLongClickStartsDrag = false;
	/**
	 * Only the low 24 bits reach ffmpeg, so this initial value is formatted as "#0000FF" until a
	 * colour is picked.
	 */
	int textColor = 0xFF;
	/**
	 * Path handed to drawtext as fontfile; picking a font replaces it with FONT_DIR plus the same
	 * asset path the preview loads its Typeface from.
	 */
	String fontURL = FileUtilsStatic.FONT_DIR + "fonts/freescript.ttf";
	private String[] cmdStr;
	/**
	 * Raw "rotate" metadata tag, possibly null; it selects the transpose filters and whether width
	 * and height are swapped.
	 */
	String rotate;
	/**
	 * Frame size in the preview's upright orientation, used to scale on-screen offsets and the
	 * text size into video pixels.
	 */
	int videoWidth, videoHeight;
	/**
	 * Colour-picker callback that recolours the preview and stores the colour later formatted into
	 * drawtext's fontcolor.
	 */
	ColorPickerDialog.OnColorChangedListener mListener = new ColorPickerDialog.OnColorChangedListener() {
		@Override
		public void disMissDialog() {
		}

		public void colorChanged(int color) {
			tv.setTextColor(color);
			textColor = color;
		}

	};

	/**
	 * The drag controller must exist before setupViews(), which reads it, and tv must be found
	 * before any listener touches it; if the file cannot be opened the activity finishes before
	 * any listener is registered.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_text_activity);
	
		mVideoview = (VideoView) findViewById(R.id.video);
        mDragController = new DragController(this);
        setupViews();
		
		activity = this;
		addText = findViewById(R.id.addtext);
		addColor = findViewById(R.id.addcolor);
		saveToProcess = findViewById(R.id.savetoprocess);

		addText.setOnClickListener(this);
		addColor.setOnClickListener(this);
		saveToProcess.setOnClickListener(this);
		// Requires a "filepath" extra; it is used both as the ffmpeg input and as the preview URI.
		videoLocation = getIntent().getExtras().getString("filepath");
		mContext = this;
		saveFolder = FileUtilsStatic.getDefaultPath(mContext);
		FileUtilsStatic.createDirIfNotExist(saveFolder);
		rangeLayout = (FrameLayout) findViewById(R.id.range);
		mContext = this;
		startTime = (TextView) findViewById(R.id.starttime);
		endTime = (TextView) findViewById(R.id.endtime);
		middleTime = (TextView) findViewById(R.id.middletime);

		FFmpegMediaMetadataRetriever metadata = new FFmpegMediaMetadataRetriever();
		try {
			metadata.setDataSource(videoLocation);
			String time = metadata
					.extractMetadata("duration");
			
			rotate = metadata.extractMetadata("rotate");
			// The preview shows the video upright, so a quarter turn swaps its stored width and height.
			boolean quarterTurn = "90".equals(rotate) || "270".equals(rotate);
			// Example: a file stored as 1920x1080 with rotate "90" yields videoWidth 1080 and
			// videoHeight 1920.
			videoWidth = Integer.parseInt(metadata.extractMetadata(quarterTurn ? "video_height" : "video_width"));
			videoHeight = Integer.parseInt(metadata.extractMetadata(quarterTurn ? "video_width" : "video_height"));
			metadata.release();
			
			timeInmillisec = Long.parseLong(time);

			startTime.setText(FileUtilsStatic.millisToString(0l));
			endTime.setText(FileUtilsStatic.millisToString(timeInmillisec));
			middleTime.setText(FileUtilsStatic.millisToString(0l));

			// The bar spans 0 to the full duration in milliseconds, and the drag listener below
			// applies every change as it happens.
			seekBar = new RangeSeekBar<Long>(0L, timeInmillisec, mContext);
			seekBar.setNotifyWhileDragging(true);
			rangeLayout.addView(seekBar);

			mVideoview.setVideoURI(Uri.parse(videoLocation));
		} catch (IllegalArgumentException e1) {
			Toast.makeText(this, "Video is invalid", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Clamps the playhead into the selected window. With min 2000, max 8000 and progress 9000,
		// the video seeks to 8000; with progress 1500 it seeks to 2000.
		seekBar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Long>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Long minValue, Long maxValue, Long progress) {

				startTime.setText(FileUtilsStatic.millisToString(minValue));
				endTime.setText(FileUtilsStatic.millisToString(maxValue));

				if ((progress >= minValue) && (progress < maxValue)) {
					mVideoview.seekTo(progress.intValue());
					middleTime.setText(FileUtilsStatic.millisToString(progress));
				} else if (progress < minValue) {
					mVideoview.seekTo(minValue.intValue());
					middleTime.setText(FileUtilsStatic
							.millisToString(minValue));
				} else if (progress >= maxValue) {
					mVideoview.seekTo(maxValue.intValue());
					middleTime.setText(FileUtilsStatic
							.millisToString(maxValue));
				}
			}

			@Override
			public void startSeekBarTracking(RangeSeekBar<?> bar) {

				mDragging = true;
			}

			@Override
			public void stopSeekBarTracking(RangeSeekBar<?> bar) {
				mDragging = false;
				// Restarts the periodic position tick, which stopped while mDragging was true.
				showOverlay();
			}
        });

        // A tap toggles playback. When the playhead is within one second of the selected end,
        // playback restarts from the selected start, for example max 8000 and progress 7500
        // (difference 500).
        mVideoview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (mVideoview.isPlaying()) {
					mVideoview.pause();
				} else {
					
					if(Math.abs(seekBar.getSelectedProgressValue() - seekBar.getSelectedMaxValue()) < 1000) {
						mVideoview.seekTo(seekBar.getSelectedMinValue().intValue());
					}
					
					mVideoview.start();
					showOverlay();
				}

				return true;
			}
		});
		
		// Starts playback as soon as the preview is ready and begins the position tick.
		mVideoview.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer arg0) {
				
				mVideoview.start();
				showOverlay();
			}
		});

		mVideoview.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {

				// Sends one tick so the bar shows the final position; the video has stopped
				// playing, so the tick does not reschedule itself.
				showOverlay();
			}
		});

		// The maximum is the duration in milliseconds; the polling task sets progress from seconds
		// multiplied by 1000 so both use the same unit.
		progressBar = new ProgressDialog(mContext);
		progressBar.setTitle("Transcoding. Please wait...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.custom_progress_bar_horizontal));
		progressBar.setProgress(0);
		progressBar.setMax(timeInmillisec.intValue());
		progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// RESULT is set before the stop request so that, once the service is gone,
						// the polling task shows the cancel toast instead of the result dialog.
						RESULT = TRANS_INTERRUPT;
						finishFFmpegCmd();
					}
				});
		// The back key cannot dismiss this dialog; only its Cancel button or the polling task
		// closes it.
		progressBar.setCancelable(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, pairing one session with each
		// visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Clears the status files first so the poller cannot read a previous run's finish state. It
	 * then probes VIDTT00.mp4, VIDTT01.mp4 and so on until a name is free; if 0 and 1 exist,
	 * output goes to VIDTT02.mp4. At k = 10 the name becomes VIDTT010.mp4. The conversion and the
	 * polling start only once a free name is found.
	 */
	private void addTextToVideoExecute(int X, int Y) {
		
		// save file under the first free name
		clearLastOutput();
		for (int k = 0; ; k++) {
			saveFile = saveFolder + "/" + "VIDTT0" + k + ".mp4";
			File f = new File(saveFile);
			if (!f.exists()) {
				
				// Video is re-encoded with libx264, since drawing text changes the frames, while
				// the audio stream is copied unchanged; the ultrafast preset trades file size for
				// speed.
				String cmd = "-c:v libx264 -c:a copy -preset ultrafast";
				String org = videoLocation;
				executeFFmpegCmd(cmd, org, saveFile, X, Y);
				getOutputContinusouly();
				break;
			}
		}
	}

	/**
	 * Deletes and recreates the four status files as empty files in DEFAULT_CONVERT_DEST_DIR; the
	 * poller reads out.txt, size.txt and finish.txt. An IOException is only logged, and the caller
	 * carries on.
	 */
	private void clearLastOutput() {
		try {
			File outFile = new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "out.txt");
			outFile.delete();
			outFile.createNewFile();
			File sizeFile = new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "size.txt");
			sizeFile.delete();
			sizeFile.createNewFile();
			File finishFile = new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "finish.txt");
			finishFile.delete();
			finishFile.createNewFile();
			File slideshowFile = new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "slideshow.txt");
			slideshowFile.delete();
			slideshowFile.createNewFile();
		} catch (IOException e) {
			Log.e("Main-clearLastOutput", e.getMessage());
		}
	}

	/**
	 * Builds the argument array "ffmpeg -i <input> -vf <filter> <cmd tokens> <output>" and passes
	 * it to ffmpegService in the intent.
	 */
	private void executeFFmpegCmd(String cmd, String org, String saveFile, int X, int Y) {
		Log.d("test ffmpeg", "write log ok");
		// convert to string array
		String delims = "[ ]+";
		// The preview's text size, in the video's pixels.
		int textSize = (int) (tv.getTextSize() * videoHeight / mVideoview.getHeight());
		String fontFile = fontURL;
		// Example: a picked colour of 0xFF33CC99 becomes "#33CC99"; alpha is dropped.
		String fontColor = String.format("#%06X", (0xFFFFFF & textColor));

		// Milliseconds are truncated to whole seconds, so a window of 2500 to 8999 ms becomes 2 to
		// 8.
		int startTime = seekBar.getSelectedMinValue().intValue() / 1000;
		int endTime = seekBar.getSelectedMaxValue().intValue() / 1000;
		
		
		// The leading transposes turn the frames by the rotate tag's angle and the trailing ones
		// turn them back by the opposite amount. drawtext therefore works on frames oriented like
		// videoWidth and videoHeight, and the output keeps its stored orientation.
		String transpose="";
		String transpose2="";
		
		if(rotate!=null) {
			if(rotate.equals("270")) {
				transpose = "transpose=2,";
				transpose2 = ",transpose=1";
				}
			else if(rotate.equals("90")) {
				transpose = "transpose=1,";
				transpose2 = ",transpose=2";
				}
			else if(rotate.equals("180")) {
				transpose = "transpose=2,transpose=2,";
				transpose2 = ",transpose=2,transpose=2";
				}
		}
		
		// between() is inclusive, so with 2 and 8 the text is drawn from t = 2 s through t = 8 s.
		String periodTime = "enable='between(t," + startTime + "," + endTime + ")'";
		
		// The text goes inside single quotes in the filter, escaped for drawtext (\ and %), then for
		// the filter's options (\ ' :); each ' closes and reopens the quotes. X/Y are the text's
		// offsets from the video's top-left corner in video pixels.
		String text = tv.getText().toString().replaceAll("[\\\\%]", "\\\\$0").replaceAll("[\\\\':]", "\\\\$0").replace("'", "'\\''");
		String textFilter = transpose + "drawtext=" + periodTime + ":fontsize=" + textSize + ":fontfile=" + 
				fontFile + ":fontcolor=" + fontColor + ":text='" + text + "':x=" + X + ":y=" + Y + transpose2;
		
		// Five fixed slots plus the output path. The default cmd splits into 6 tokens, giving 12
		// elements with the output at index 11.
		String[] lCmdStr = cmd.split(delims);
		cmdStr = new String[lCmdStr.length + 6];
		cmdStr[0] = "ffmpeg";
		cmdStr[1] = "-i";
		cmdStr[2] = org;
		cmdStr[3] = "-vf";
		cmdStr[4] = textFilter;
		for (int i = 0; i < lCmdStr.length; i++) {
			cmdStr[i + 5] = lCmdStr[i];
		}
		cmdStr[lCmdStr.length + 5] = saveFile;

		Intent l_intent;
		l_intent = new Intent(mContext, ffmpegService.class);
		// FSC 0 asks the service to run the command in FSCI; finishFFmpegCmd sends FSC 1 to stop
		// it.
		l_intent.putExtra("FSC", 0);
		l_intent.putExtra("FSCI", cmdStr);
		mContext.startService(l_intent);
	}

	private BufferedReader outReader, sizeReader, finishReader;
	private Handler displayOutputHandler;
	/**
	 * Set by the polling task when ffmpeg reports FAIL or the service is no longer running; once
	 * set, the task stops reposting itself.
	 */
	public boolean mStopGettingOutput = false;
	Runnable mUpdateOutputTask = null;

	/**
	 * Resets the stop flag and RESULT, shows the progress dialog, and posts a task on a handler
	 * tied to the calling UI thread. The task runs at once and then every 1000 ms until polling
	 * stops, and it may touch the dialogs directly because it runs on that thread.
	 */
	public void getOutputContinusouly() {
		mStopGettingOutput = false;
		RESULT = 0;
		displayOutputHandler = new Handler();
		progressBar.show();
		progressBar.setProgress(0);
		try {
			mUpdateOutputTask = new Runnable() {
				public void run() {
					StringBuilder contents = new StringBuilder();
					String line = null;
					String lastSize = null;
					String checkDone = null;
					// Each tick reopens the files and keeps only the last line of size.txt and of
					// finish.txt.
					try {
						outReader = new BufferedReader(new FileReader(new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "out.txt")));
						while ((line = outReader.readLine()) != null) {
							contents.append(line);
							contents.append(System
									.getProperty("line.separator"));
						}
						
						sizeReader = new BufferedReader(new FileReader(new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "size.txt")));
						while ((line = sizeReader.readLine()) != null) {
							lastSize = line;
						}
						
						finishReader = new BufferedReader(new FileReader(new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "finish.txt")));
						while ((line = finishReader.readLine()) != null) {
							checkDone = line;
						}
					} catch (Exception e) {
						Log.e("Main-Runnalbe", e.getMessage());
					} finally {
						try {
							outReader.close();
							sizeReader.close();
							finishReader.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (lastSize != null) {
						// Example: a last size.txt line of "12" sets progress to 12000 on a dialog
						// whose maximum is the duration in milliseconds.
						int time = Integer.valueOf(lastSize.trim()) * 1000;
						progressBar.setProgress(time);
					}
					if (checkDone != null)
						if (checkDone.trim().equalsIgnoreCase("FAIL")) {
							if (progressBar.isShowing())
								progressBar.dismiss();
							RESULT = TRANS_FAIL;
							mStopGettingOutput = true;
						}
					// Stop polling once the service has ended
					if (!isFFmpegServiceRunning()) {
						mStopGettingOutput = true;
					}
					if (mStopGettingOutput) {
						progressBar.dismiss();
						if(RESULT==TRANS_FAIL){
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("Transcode Fail!");
							builder.setMessage("The audio can not added to video.");
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create();
							builder.show();
						} else if (RESULT == TRANS_INTERRUPT) {
							Toast.makeText(mContext, "Transcode cancel!", Toast.LENGTH_SHORT).show();
						} else {
							// The dialog receives the output path and this activity; its "yes"
							// answer arrives in doIfYes.
							ResultDialog resultDialog = new ResultDialog(activity, saveFile, AddTextActivity.this);
				    		resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				    		resultDialog.show();
				    		resultDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						}
						// Not reposting is what ends the loop; removing the callback also drops
						// any pending run of this task.
						displayOutputHandler.removeCallbacks(this);
					}
					else
						displayOutputHandler.postDelayed(this, 1000);
				}
			};
			displayOutputHandler.removeCallbacks(mUpdateOutputTask);
			// The first check runs with no delay.
			displayOutputHandler.postDelayed(mUpdateOutputTask, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the stop request only while the service is running, so cancelling never starts a fresh
	 * service instance.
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
	 * Scans every running service, since Integer.MAX_VALUE sets no limit, and matches the ffmpeg
	 * service by its fully qualified class name.
	 */
	private boolean isFFmpegServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.media.ffmpeg.ffmpegService"
					.equals(service.service.getClassName()))
				return true;
		}

		return false;
	}

	/**
	 * Opens a dialog that edits the text, font and size of tv; every change is applied to the
	 * preview as it happens, and OK only closes the dialog.
	 */
	protected void changeTextSize() {

		final Dialog dialogText = new Dialog(mContext);
		dialogText.setTitle("Add new text");
		dialogText.setContentView(R.layout.font_size_dialog);
		SeekBar seekBar = (SeekBar) dialogText.findViewById(R.id.scale);
		final EditText textChange = (EditText) dialogText.findViewById(R.id.textchange);
		final Spinner spinnerFont = (Spinner) dialogText.findViewById(R.id.spinnerfont);
		Button okbtn = (Button) dialogText.findViewById(R.id.okbtn);
		final CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(mContext);
		spinnerFont.setAdapter(spinnerAdapter);
		// Each item pairs a display name with an asset path. The path loads the preview Typeface
		// from assets and, prefixed with FONT_DIR, becomes ffmpeg's font file, so each font must
		// exist in both places.
		SpinnerItem item0 = new SpinnerItem("Roboto", "fonts/roboto.ttf");
		spinnerAdapter.add(item0);
		SpinnerItem item1 = new SpinnerItem("Satisfaction", "fonts/satisfaction.ttf");
		spinnerAdapter.add(item1);
		SpinnerItem item2 = new SpinnerItem("FreeScript", "fonts/freescript.ttf");
		spinnerAdapter.add(item2);
		
		okbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogText.dismiss();
			}
		});
		
		spinnerFont.setOnItemSelectedListener(new OnItemSelectedListener() {
					        @Override
					        public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					                long arg3) {
					        	String fontlink = spinnerAdapter.getItem(position).getFontLink();
					        	fontURL = FileUtilsStatic.FONT_DIR + fontlink;
					        	Typeface font = Typeface.createFromAsset(mContext.getAssets(), fontlink);
					        	tv.setTypeface(font);
					        }

					        @Override
					        public void onNothingSelected(AdapterView<?> arg0) {
					        }

					    });
		if(tv.getText().toString() != null)
			textChange.setText(tv.getText().toString());
		textChange.addTextChangedListener(new TextWatcher() {
			
			// Mirrors every edit straight into the preview text view, which save later reads.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tv.setText(s.toString());
				
			}
			
			// Before each edit, tv gets fixed absolute-layout params at its current spot: x is its
			// screen x, and y is its distance below the video's top edge. The resized view is then
			// laid out from that point.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				tv.getLocationOnScreen(mCoordinatesTemp);
				xTextView1 = mCoordinatesTemp[0];
				yTextView1 = mCoordinatesTemp[1];

				mVideoview.getLocationOnScreen(mCoordinatesTemp);
				xVid1 = mCoordinatesTemp[0];
				yVid1 = mCoordinatesTemp[1];
				int y = (int) (yTextView1 - yVid1);
				MyAbsoluteLayout.LayoutParams lp = new MyAbsoluteLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						(int) xTextView1, y);
				tv.setLayoutParams(lp);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The bar works in sp from 0 to 70; the starting value converts the current pixel size
		// back, so 48 px at a scaledDensity of 2 starts at 24.
		seekBar.setMax(70);
		seekBar.setProgress((int) (tv.getTextSize() / getResources().getDisplayMetrics().scaledDensity));
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Pins the text view the same way the text watcher does, before its size starts
				// changing.
				tv.getLocationOnScreen(mCoordinatesTemp);
				xTextView1 = mCoordinatesTemp[0];
				yTextView1 = mCoordinatesTemp[1];

				mVideoview.getLocationOnScreen(mCoordinatesTemp);
				xVid1 = mCoordinatesTemp[0];
				yVid1 = mCoordinatesTemp[1];
				int y = (int) (yTextView1 - yVid1);
				MyAbsoluteLayout.LayoutParams lp = new MyAbsoluteLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						(int) xTextView1, y);
				tv.setLayoutParams(lp);
			}

			@SuppressLint("NewApi")
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// TextView.setTextSize(float) takes sp, matching the bar's unit.
				tv.setTextSize(progress);
			}
		});

		dialogText.show();
	}

	protected void changeTextColor() {

		// The picker opens on white; choices arrive through mListener.
		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(mContext,
				mListener, Color.WHITE);
		colorPickerDialog.show();

	}

	private void showOverlay() {

		showOverlay(OVERLAY_TIMEOUT);
	}
	
	/**
	 * Sends one SHOW_PROGRESS message; VideoPlayerHandler keeps repeating it for as long as
	 * canShowProgress() holds.
	 */
	private void showOverlay(int timeout) {
	
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}
	
	/**
	 * Holds the activity only weakly, so pending tick messages do not keep a finished activity
	 * alive.
	 */
	private static class VideoPlayerHandler extends WeakHandler<AddTextActivity> {

		public VideoPlayerHandler(AddTextActivity owner) {
			super(owner);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AddTextActivity activity = getOwner();
			
			if (activity == null) // WeakReference could be GC'ed early
	            return;
			
			int pos;
			switch (msg.what) {

			case SHOW_PROGRESS:
				pos = activity.setOverlayProgress();
				if (activity.canShowProgress()) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Schedules the next tick on the next whole second of playback: at position
					// 2300 the delay is 700 ms.
					sendMessageDelayed(msg, (1000 - (pos % 1000)));
				}
				break;
			}
		}
	}
	
	/**
	 * Ticks continue only while the video plays and the user is not dragging the range bar.
	 */
	private boolean canShowProgress() {
		
		return !mDragging && mVideoview.isPlaying();
	}
	
	private final Handler mHandler = new VideoPlayerHandler(this);
	
	/**
	 * Copies the playback position to the bar and the middle label. Reaching the selected end, for
	 * example position 8050 with max 8000, shows 8000 and pauses, which also stops the tick.
	 */
	private int setOverlayProgress() {
		
		 int time = mVideoview.getCurrentPosition();

		 seekBar.setProgressValue((long)time);
		 middleTime.setText(FileUtilsStatic.millisToString(time));
		 
		 if(time >= seekBar.getSelectedMaxValue()) {
			 middleTime.setText(FileUtilsStatic.millisToString(seekBar.getSelectedMaxValue()));
			mVideoview.pause();
		 }
		 
		return time;
	}

	/**
	 * Renders a string into a bitmap sized to its text bounds. The paint size is textSize * 3 *
	 * density, so 10 at density 2 gives 60 px. A non-null myFontType replaces the bold or italic
	 * default typeface chosen above, keeping only the skew.
	 */
	public Bitmap getTextAsBitmap(Context gContext, String gText, int mColor,
			boolean boldenabled, boolean italicenabled, Typeface myFontType,
			int textSize) {
		Resources resources = gContext.getResources();
		final float scale = resources.getDisplayMetrics().density;

		android.graphics.Paint p = new Paint();

		// Set text typeface style
		if (boldenabled && italicenabled) {
			p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
			// Italic is imitated with a negative horizontal skew of 0.25.
			p.setTextSkewX(-0.25f);
		} else if (boldenabled) {
			p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			p.setTextSkewX(0.0f);
		} else if (italicenabled) {
			p.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
			p.setTextSkewX(-0.25f);
		} else {
			p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			p.setTextSkewX(0.0f);
		}

		p.setTextSize((int) (textSize * 3 * scale));

		if (myFontType != null)
			p.setTypeface(myFontType);

		p.setColor(mColor);
		// Get text dimensions
		Rect bounds = new Rect();
		p.getTextBounds(gText, 0, gText.length(), bounds);
		// create a canvas to draw the text into
		Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// draw the text
		int x = (bitmap.getWidth() - bounds.width()) / 2;
		int y = bitmap.getHeight() / 2;

		canvas.drawText(gText, x * scale, y * scale, p);

		return bitmap;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {

		boolean handledHere = false;

		final int action = ev.getAction();

		// In the situation where a long click is not needed to initiate a
		// drag, simply pressing on the View
		// is enough to drag it.
		if (mLongClickStartsDrag) {

			// Variant 1: A View's onLongClick() method starts the drag
			// sequence.
			// Nothing happens here.

		} else {

			// onTouchEvent() starts the drag sequence.
			if (action == MotionEvent.ACTION_DOWN) {

				handledHere = startDrag(v);
			}

		}

		return handledHere;

	}

	@Override
	public void onClick(View v) {

		if (mLongClickStartsDrag) {
			// Tell the user that it's long-click mode
			toast("Press and hold to drag an image.");
		}

		switch (v.getId()) {
		case R.id.savetoprocess:
			if(mVideoview.isPlaying()) mVideoview.pause();
			tv.getLocationOnScreen(mCoordinatesTemp);
			float xTextview = mCoordinatesTemp[0];
			float yTextview = mCoordinatesTemp[1];

			mVideoview.getLocationOnScreen(mCoordinatesTemp);
			float xVideo = mCoordinatesTemp[0];
			float yVideo = mCoordinatesTemp[1];
			
			// Offsets of the text view from the video's top-left, scaled from the preview's pixels
			// to the video's, used as drawtext x and y.
			int distanceX = (int) ((xTextview - xVideo) * videoWidth / mVideoview.getWidth());
			int distanceY = (int) ((yTextview - yVideo) * videoHeight / mVideoview.getHeight());
			addTextToVideoExecute(distanceX, distanceY);	
			break;
		case R.id.addtext:
			changeTextSize();
			break;
		case R.id.addcolor:
			changeTextColor();
			break;

		}
	}

	@Override
	public boolean onLongClick(View v) {

		boolean handledHere = false;

		if (mLongClickStartsDrag) {

			// Make sure that the item is in touch mode. This will be true if
			// the
			// item
			// that received the long click event is a Button, ImageButton, or
			// other widget that is focusable
			if (!v.isInTouchMode()) {

				toast("isInTouchMode returned false. Try touching the view again.");

			} else {

				handledHere = startDrag(v);

			}

		}

		return handledHere;

	}

	/**
	 * The view is both the dragged item and its drag info, moved within the drag layer; the method
	 * always reports the event as handled.
	 */
	public boolean startDrag(View v){
		
        // The view itself is passed along as the drag info
        Object dragInfo = v;

        // Start the drag
        mDragController.startDrag(v, mDragLayer, dragInfo, DragController.DRAG_ACTION_MOVE);

        return true;
	}
	
	
    
	/**
	 * Registers the drag layer as its own drop target and attaches the drag listeners to tv;
	 * mDragController must already be set.
	 */
	private void setupViews()
    {
    	DragController dragController = mDragController;

    	mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mDragLayer.setDragController(dragController);
        dragController.addDropTarget(mDragLayer);

        
        tv = (TextView) findViewById(R.id.Text1);
		tv.setOnLongClickListener(this);
		tv.setOnTouchListener(this);
		
		String s = (mLongClickStartsDrag ? "Press and hold to start dragging." : "Touch a view to start dragging.");
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
    }
	
	/**
	 * Show a string on the screen via Toast.
	 * 
	 * @param msg
	 *            String
	 * @return void
	 */
	public void toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void trace(String msg) {
	}

	@Override
	public void doIfYes(String newFilePath) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(newFilePath), "video/*");
		startActivity(intent);
	}

	@Override
	public void doIfNo() {

	}
}
