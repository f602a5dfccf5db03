/*
 * Plays a chosen video, lets the user mark a start and end with a range seek bar, and cuts that
 * span into a new MP4 by starting an ffmpeg service. onCreate reads the video's length, builds the
 * seek bar and wires up playback. While the video plays, a weak handler ticks about once a second
 * to move the progress thumb and to pause at the range end. trimVideo resets three text files the
 * service writes, picks a free output name, builds and sends the command, and then polls those
 * files each second for progress and a finish mark. The shared RESULT and mStopGettingOutput
 * fields decide whether polling ends in a failure dialog, a cancel toast or a result dialog.
 */
package slideshow.videoshow.editvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.media.ffmpeg.ffmpegService;
import com.valnedor.dialog.DoYesOrNoInterface;
import com.valnedor.dialog.ResultDialog;
import com.valnedor.obj.RangeSeekBar;
import com.valnedor.obj.WeakHandler;
import com.valnedor.util.FileUtilsStatic;
import com.videoeditting.cut.FFmpegMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CutVideoActivity extends ActionBarActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DoYesOrNoInterface {

	Context mContext;
	Long duration;
	VideoView mVideoview;
	FrameLayout rangeLayout;
	RangeSeekBar<Long> seekBar;
	Button play;
	Button saveProcess;
	String videoLocation;
	String[] cmdStr;
	String saveFolder;
	TextView startTime, endTime, middleTime;
	Long timeInmillisec;
	int maxValue, minValue;
	ProgressDialog progressBar;
	private ActionBar mActionBar;
	boolean mDragging = false;
	String saveFile = null;
	Activity activity;
	int RESULT = 0;
	int TRANS_FAIL = 1;
	int TRANS_INTERRUPT = 2;
	private Handler displayOutputHandler;
	private BufferedReader outReader;
	private BufferedReader sizeReader;
	private BufferedReader finishReader;
	String waterMarkFolder = null;
	AdView adView;
	boolean loadAd = false;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cutvideo);
		mVideoview = (VideoView) findViewById(R.id.video);
		videoLocation=getIntent().getExtras().getString("filepath");
		play=(Button)findViewById(R.id.play);
		saveProcess=(Button)findViewById(R.id.savetoprocess);
		mContext = this;
		activity = this;
		saveFolder = FileUtilsStatic.getDefaultPath(mContext);
		FileUtilsStatic.createDirIfNotExist(saveFolder);
		rangeLayout = (FrameLayout) findViewById(R.id.range);

		startTime = (TextView) findViewById(R.id.starttime);
		endTime = (TextView) findViewById(R.id.endtime);
		middleTime = (TextView) findViewById(R.id.middletime);
		MediaMetadataRetriever metadata=new MediaMetadataRetriever();
		metadata.setDataSource(videoLocation);
		String s=metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			metadata.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// METADATA_KEY_DURATION is given in milliseconds, so every time value in this activity,
		// from the seek bar to the labels and the progress dialog, is in milliseconds.
		timeInmillisec=Long.parseLong(s);
		startTime.setText(FileUtilsStatic.millisToString(0));
		endTime.setText(FileUtilsStatic.millisToString(timeInmillisec));
		middleTime.setText(FileUtilsStatic.millisToString(0));
		// The bar spans the whole video, from 0 to its length, and its min and max thumbs start at
		// those two ends.
		seekBar = new RangeSeekBar<Long>(0l, timeInmillisec, mContext);
		seekBar.setNotifyWhileDragging(true);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValueSeekBar, Long maxValueSeekBar,
					Long progressValueSeekBar) {

				startTime.setText(FileUtilsStatic.millisToString(minValueSeekBar));
				endTime.setText(FileUtilsStatic.millisToString(maxValueSeekBar));

				// The progress value is clamped into the selected range before seeking. For
				// example, with min 3000, max 9000 and progress 1000, the video seeks to 3000 and
				// the middle label shows 3000.
				if (progressValueSeekBar >= minValueSeekBar && progressValueSeekBar < maxValueSeekBar) {
					mVideoview.seekTo(progressValueSeekBar.intValue());
					middleTime.setText(FileUtilsStatic.millisToString(progressValueSeekBar));

				} else if (progressValueSeekBar < minValueSeekBar) {
					mVideoview.seekTo(minValueSeekBar.intValue());
					middleTime.setText(FileUtilsStatic.millisToString(minValueSeekBar));
				} else if (progressValueSeekBar >= maxValueSeekBar) {
					mVideoview.seekTo(maxValueSeekBar.intValue());
					middleTime.setText(FileUtilsStatic.millisToString(maxValueSeekBar));
				}
			}

			@Override
			public void startSeekBarTracking(RangeSeekBar<?> bar) {
				mDragging = true;
			}

			@Override
			public void stopSeekBarTracking(RangeSeekBar<?> bar) {
				mDragging = false;
				showOverlay();

			}
		});
		mVideoview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the video toggles playback and returns true, so the touch is consumed.
				// The ad is shown again only if one has loaded.
				if(mVideoview.isPlaying()){
					mVideoview.pause();
					play.setVisibility(Button.VISIBLE);
					if(loadAd){
						adView.setVisibility(View.VISIBLE);
					}
						
				}else{
					// restart from the range start when playback sits at the range end
					if(Math.abs(seekBar.getSelectedProgressValue()-seekBar.getSelectedMaxValue())<1000){
						mVideoview.seekTo(seekBar.getSelectedMinValue().intValue());
					}
					mVideoview.start();
					play.setVisibility(Button.INVISIBLE);
					adView.setVisibility(View.GONE);
					showOverlay();
				}
				return true;
			}
		});
		play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same restart rule as the touch handler: if the thumb is within a second of the
				// range end, playback jumps back to the range start first.
				if(!mVideoview.isPlaying()){
					if(Math.abs(seekBar.getSelectedProgressValue()-seekBar.getSelectedMaxValue())<1000){
						mVideoview.seekTo(seekBar.getSelectedMinValue().intValue());
					}
					mVideoview.start();
					showOverlay();
				}
				play.setVisibility(Button.INVISIBLE);
				adView.setVisibility(View.GONE);
			}
		});
		saveProcess.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				trimVideo();				
			}
		});
		
		rangeLayout.addView(seekBar);

		mVideoview.setVideoURI(Uri.parse(videoLocation));
		mVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts as soon as the video is ready, and showOverlay begins the
				// progress ticks.
				mVideoview.start();
				showOverlay();

			}
		});
		mVideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				showOverlay();
				
			}
		});
		adView=(AdView)findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener(){
	        
				@Override
		        public void onAdLoaded() {
		        	loadAd=true;
		        }
				@Override
		        public void onAdFailedToLoad(int errorCode) {
		        	adView.setVisibility(View.GONE);
		        	loadAd=false;
				}
		});
		progressBar = new ProgressDialog(this);
		progressBar.setTitle("Transcoding. Please wait...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.custom_progress_bar_horizontal));
		progressBar.setProgress(0);
		// This maximum covers the full video length; trimVideo resets it to the length of the
		// selected span before each run.
		progressBar.setMax(timeInmillisec.intValue());
		progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				RESULT = TRANS_INTERRUPT;
				finishFFmpegCmd();
			}
		});
		// Back cannot close the dialog, so the Cancel button or the end of polling is the only way
		// it closes.
		progressBar.setCancelable(false);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session; onStop ends it, so the two calls stay paired with the
		// activity's visible lifetime.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	public void trimVideo(){
		if(mVideoview.isPlaying()){
			mVideoview.pause();
			showOverlay();
		}
		clearLastOutput();
		// find the first unused output file name
		int i=0;
		while(true){
			// For example, if VIDCUT0.mp4 and VIDCUT1.mp4 already exist, saveFile becomes
			// VIDCUT2.mp4.
			saveFile=saveFolder+"/"+"VIDCUT"+i+".mp4";
			File f= new File(saveFile);
			if(!f.exists())
			{
				break;
			}
			i++;
		}
		// The span length is also the dialog maximum, so progress reported in milliseconds fills
		// the bar exactly at the end of the cut. For example, with min 5000 and max 20000, the
		// maximum is 15000.
		long maxmillisecondsVideo = seekBar.getSelectedMaxValue() - seekBar.getSelectedMinValue();
		progressBar.setMax((int)maxmillisecondsVideo);
		String clipStart=FileUtilsStatic.cutMillisToString(seekBar.getSelectedMinValue());
		String clipLength=FileUtilsStatic.cutMillisToString(maxmillisecondsVideo);
		// Both codecs are copied, so the streams are cut without re-encoding. The trailing space
		// is harmless because split drops trailing empty strings, which leaves 13 tokens ending in
		// -y.
		String strCmd="-ss "+clipStart+" -t "+clipLength+" -async 1 -vcodec copy -preset ultrafast -acodec copy -y ";
		executeFFmpegCmd(strCmd,videoLocation,saveFile);
		 // Polling must start after the service is launched, because it treats a stopped service
		 // as the end of the run.
		 getOutputContinusouly();
		return;
	}
	private void executeFFmpegCmd(String cmdLine, String org, String dest) {
		Log.d("test ffmpeg", "write log ok");
		String delims = "[ ]+";
		// Splitting on runs of spaces turns the option string into separate arguments. The array
		// then reads ffmpeg, -i, the input, the options, and lastly the output, so it is 4 slots
		// longer than the option list.
		String[] lCmdStr = cmdLine.split(delims);
		cmdStr = new String[lCmdStr.length + 4];
		cmdStr[0] = "ffmpeg";
		cmdStr[1] = "-i";
		cmdStr[2] = org;
		for (int i = 0; i < lCmdStr.length; i++) {
			cmdStr[i + 3] = lCmdStr[i];
		}
		cmdStr[lCmdStr.length + 3] = dest;

		// The command array goes in the FSCI extra with FSC set to 0; finishFFmpegCmd sends FSC 1
		// to the same service.
		Intent l_intent = new Intent(VideoShowApp.getAppContext(), ffmpegService.class);
		l_intent.putExtra("FSC", 0);
		l_intent.putExtra("FSCI", cmdStr);
		VideoShowApp.getAppContext().startService(l_intent);
	}

	/**
	 * Same layout as executeFFmpegCmd but with the watermark image as a second -i input, so the
	 * options begin at index 5 and the array is 6 slots longer.
	 */
	private void executeFFmpegFiterComplexCmd(String cmdLine, String org, String dest) {
		Log.d("test ffmpeg", "write log ok");
		String delims = "[ ]+";
		String[] lCmdStr = cmdLine.split(delims);
		cmdStr = new String[lCmdStr.length + 6];
		cmdStr[0] = "ffmpeg";
		cmdStr[1] = "-i";
		cmdStr[2] = org;
		cmdStr[3] = "-i";
		cmdStr[4] = FileUtilsStatic.DEFAULT_WATERMARK_DEST_DIR + "watermark.png";
		for (int i = 0; i < lCmdStr.length; i++) {
			cmdStr[i + 5] = lCmdStr[i];
		}
		cmdStr[lCmdStr.length + 5] = dest;

		Intent l_intent = new Intent(VideoShowApp.getAppContext(), ffmpegService.class);
		l_intent.putExtra("FSC", 0);
		l_intent.putExtra("FSCI", cmdStr);
		VideoShowApp.getAppContext().startService(l_intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return the play button is hidden if the video is already playing, and the progress
		// ticks restart.
		if(mVideoview.isPlaying())
			play.setVisibility(Button.GONE);
		
		showOverlay();
	}

	private void showOverlay() {
		showOverlay(OVERLAY_TIMEOUT);
	}

	private void showOverlay(int timeout) {

		// Posts SHOW_PROGRESS at once; the handler then reschedules itself while canShowProgress
		// holds.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	private boolean canShowProgress() {
		// Ticks stop while the user drags a thumb, so the handler does not fight the drag, and
		// they stop once playback pauses or ends.
		return !mDragging && mVideoview.isPlaying();
	}

	private int setOverlayProgress() {

		int time = mVideoview.getCurrentPosition();
		int duration = timeInmillisec.intValue();
		// Moves the progress thumb to the player's position. Reaching the range max pauses the
		// video, which ends the tick loop through canShowProgress.
		seekBar.setProgressValue((long) time);
		middleTime.setText(FileUtilsStatic.millisToString(time));
		if (time >= seekBar.getSelectedMaxValue()) {
			middleTime.setText(FileUtilsStatic.millisToString(seekBar.getSelectedMaxValue()));
			mVideoview.pause();
			
		}
		
		return time;
	}

	private static final int OVERLAY_TIMEOUT = 4000;
	private static final int OVERLAY_INFINITE = 3600000;
	private static final int SHOW_PROGRESS = 2;
	/**
	 * Ignores changes made in code and seeks only on the user's drags. A start of touch asks for
	 * the long timeout, while the end of touch falls back to the default one.
	 */
	private final SeekBar.OnSeekBarChangeListener mSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			showOverlay(OVERLAY_INFINITE);
		}

		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			showOverlay();
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			mVideoview.seekTo(progress);
			setOverlayProgress();
		}
	};
	
	private final Handler mHandler = new VideoPlayerHandler(this);

	private static class VideoPlayerHandler extends WeakHandler<CutVideoActivity> {

		public VideoPlayerHandler(CutVideoActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			CutVideoActivity activity = getOwner();
			if (activity == null) // We have lost our weak reference, abort.
				return;

			int pos;
			switch (msg.what) {
			case SHOW_PROGRESS:
				pos = activity.setOverlayProgress();
				if (activity.canShowProgress()) {
					msg = obtainMessage(SHOW_PROGRESS);
					// The delay lines the next tick up with the next whole second of the video.
					// For example, at pos 2350 the next tick comes 650 ms later, at about 3000.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	}

	public boolean mStopGettingOutput = false;
	Runnable mUpdateOutputTask = null;
	public void getOutputContinusouly()
	{
		mStopGettingOutput = false;
		// A cancel or failure of the previous run no longer counts.
		RESULT = 0;
		// The handler binds to the calling thread, which is the UI thread when this is called from
		// the save click. That lets the runnable update dialogs directly.
		displayOutputHandler = new Handler();
		progressBar.show();
		progressBar.setProgress(0);
		try
		{			
			mUpdateOutputTask = new Runnable()
			{
				public void run() 
				{
					StringBuilder contents = new StringBuilder();
					String line, sizeLine, checkLine;
					String lastSize = null;
					String checkDone = null;
					try 
					{
						// Each poll rereads all three files from the start. Only the last line of
						// size.txt and of finish.txt counts.
						outReader = new BufferedReader(new FileReader (new File (FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "out.txt")));
						while ((line = outReader.readLine()) != null) 
						{
							contents.append(line);
							contents.append(System.getProperty("line.separator"));
						}
						sizeReader = new BufferedReader(new FileReader(new File (FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "size.txt")));
						while ((sizeLine = sizeReader.readLine()) != null) 
						{
							lastSize = sizeLine;
						}
						
						finishReader = new BufferedReader(new FileReader(new File (FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "finish.txt")));
						while ((checkLine = finishReader.readLine()) != null) 
						{
							checkDone = checkLine;
						}
					}
					catch (Exception e)
					{
						Log.e("Main-Runnalbe", e.getMessage());
					}
					finally
					{
						try 
						{	
							outReader.close();
							sizeReader.close();
							finishReader.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					if(lastSize != null)
					{
					
						// The last size.txt line is read as whole seconds and scaled to
						// milliseconds to match the dialog maximum. For example, "12" gives
						// progress 12000.
						int time = Integer.valueOf(lastSize.trim());
						time = time * 1000;
						progressBar.setProgress(time);
					
					}
					// On failure the dialog closes and polling stops with RESULT set to TRANS_FAIL.
					if(checkDone != null && checkDone.trim().equalsIgnoreCase("FAIL"))
					{
						if (progressBar.isShowing())
							progressBar.dismiss();
						RESULT = TRANS_FAIL;
						mStopGettingOutput = true;
					}
					// When the service has left the running list and no FAIL was seen, RESULT
					// stays 0 and the run counts as a success, so the result dialog opens for
					// saveFile.
					if(!isFFmpegServiceRunning())
					{
						mStopGettingOutput = true;
					}
					if(mStopGettingOutput) 
					{
						progressBar.dismiss();
						
						if (RESULT == TRANS_FAIL)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("Transcode Fail!");
							builder.setMessage("The audio can not added to video.");
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create();
							builder.show();
						}
						else if(RESULT == TRANS_INTERRUPT)
						{
							Toast.makeText(mContext, "Transcode cancel!", Toast.LENGTH_SHORT).show();
						}
						else
						{
							ResultDialog resultDialog = new ResultDialog(activity, saveFile, CutVideoActivity.this);
							
							resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							resultDialog.show();
							resultDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							
						}
						// Once polling stops, the runnable is not posted again. Otherwise it is
						// posted again 1 second later.
						displayOutputHandler.removeCallbacks(this);
					}
					else
						displayOutputHandler.postDelayed(this, 1000);
				
				}
			};
			
			
			// Removing any pending copy before the first post keeps only one poll chain going on
			// this handler.
			displayOutputHandler.removeCallbacks(mUpdateOutputTask);
			displayOutputHandler.postDelayed(mUpdateOutputTask, 0);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	private void finishFFmpegCmd()
	{
		// The stop request is sent only while the service runs. The next poll then sees it stopped
		// and shows the cancel toast, because the Cancel button set RESULT to TRANS_INTERRUPT.
		if(isFFmpegServiceRunning())
		{
			Intent l_intent = new Intent(getApplicationContext(), ffmpegService.class);
			l_intent.putExtra("FSC", 1);
			startService(l_intent);
		}
	}
	private boolean isFFmpegServiceRunning() 
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
	    {
	    	// A service counts as running only when its class name matches exactly. The list is
	    	// requested with no practical size limit, so every running service is checked.
	    	if ("com.media.ffmpeg.ffmpegService".equals(service.service.getClassName())) 
	    	{
	    		return true;
	    	}
	    }
	    return false;
	}
	
	private void clearLastOutput() // recreates the empty ffmpeg output files
	{
		// Emptying the files before each run keeps the poller from reading a FAIL mark or a size
		// line left by the previous run.
		try 
		{
			File outFile= new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "out.txt");
			outFile.delete();
			outFile.createNewFile();
			
			File sizeFile= new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "size.txt");
			sizeFile.delete();
			sizeFile.createNewFile();
			
			File finishFile= new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "finish.txt");
			finishFile.delete();
			finishFile.createNewFile();
		}
        catch (IOException e)
        {
            Log.e("Main-clearLastOutput", e.getMessage());
        }
	}
	private Bitmap[] createVideoThumbnail(String location, int w, int h){
		System.gc();
		Bitmap slideBitmap [] = new Bitmap[3];
		FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
		mmr.setDataSource(location);
		// Returns three frames of the video: its first frame, the frame halfway through duration,
		// and the frame at duration itself.
		slideBitmap[0] = mmr.getFrameAtTime(0);
		slideBitmap[1] = mmr.getFrameAtTime(duration/2);
		slideBitmap[2] = mmr.getFrameAtTime(duration);
		mmr.release();
		return slideBitmap;
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onClick(View arg0) {
		
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public void doIfYes(String path) {
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 intent.setDataAndType(Uri.parse(path), "video/*");
		 startActivity(intent);
		
	}

	@Override
	public void doIfNo() {
		
	}
}
