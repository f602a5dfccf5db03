/*
 * Lets the user preview picked videos as one continuous timeline and then render them into a
 * single MP4 through an external ffmpeg service. Each selected clip becomes a VideoFrag with a
 * cumulative start time. Playback walks the clips in turn in one VideoView, while a one-second
 * timer moves the range bar. Rendering is a chain: each clip is re-encoded to the chosen frame
 * size, its output path is appended to a concat list, and the parts are then joined by stream
 * copy. Every step starts the service with an argument array and polls status files each second on
 * the UI thread until the service stops; that stop triggers the next step and finally a result
 * dialog.
 */
package slideshow.videoshow.editvideo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.edmodo.rangebar.RangeBar;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.media.ffmpeg.ffmpegService;
import com.valnedor.dialog.DoYesOrNoInterface;
import com.valnedor.dialog.ResultDialog;
import com.valnedor.util.FileUtilsStatic;
import com.valnedor.util.Utils;
import com.videoeditting.cut.FFmpegMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MergeVideoSlideshow extends ActionBarActivity implements
		DoYesOrNoInterface
{
	VideoView videoView;
	Button addFirst, addTail, addEmpty, addAudio;
	Button playpause;
	TextView linkAudio;
	Button saveBtn;
	RangeBar seekBar;
	Timer swipeTimer;
	Context mContext;
	/**
	 * Clips in play order. Each start time is the sum of the durations before it, so the list also
	 * serves as the timeline map used for seeking.
	 */
	ArrayList<VideoFrag> listVideo;
	int startTime = 0;
	String saveFolder, workspace;

	/**
	 * Output paths of the per-clip encodes, in the order they were started; cleared at the start
	 * of each merge by clearData.
	 */
	ArrayList<String> holdVideoProcess;
	ProgressDialog progressBar;
	ProgressDialog progress;
	/**
	 * Total length in milliseconds of all clips, passed to the range bar as its full span.
	 */
	int maxDuration;

	/**
	 * Output path of the step in progress; after the join step it names the final file handed to
	 * the result dialog.
	 */
	String saveFile = null;

	// Process bar waiting ffmpeg service complete
	private Handler displayOutputHandler;
	/**
	 * Outcome of the current ffmpeg step: 0 while nothing has failed, TRANS_FAIL once finish.txt
	 * reports FAIL. mergeClip resets it so an earlier failure does not end a new run.
	 */
	int RESULT = 0;
	private BufferedReader outReader, sizeReader, finishReader,slideshowReader;
	private final int TRANS_FAIL = 1;
	private final int TRANS_INTERRUPT = 2;
	Runnable mUpdateOutputTask = null;
	/**
	 * Set when polling must end, either on a FAIL status or once the service is no longer listed
	 * as running.
	 */
	public boolean mStopGettingOutput = false;

	/**
	 * Index into listVideo of the clip currently loaded in the VideoView; onCompletion advances
	 * it.
	 */
	int videoPos;
	/**
	 * Argument array of the most recent ffmpeg command, rebuilt by each execute method before the
	 * service starts.
	 */
	String[] cmdStr;
	boolean isPlay = false;
	/**
	 * True after the last clip has completed, so the next play press restarts from the first clip
	 * instead of resuming.
	 */
	boolean terminate = false;
	/**
	 * Position on the whole timeline in milliseconds, advanced by the timer in whole-second steps
	 * rather than read from the player.
	 */
	int currentTime, currentProgress = 0;
	private static final int PICK_IMAGE = 1;
	private static final int PICK_IMAGE_TAIL = 2;
	private static final int PICK_IMAGE_MULTI = 3;
	private static final int REQUEST_CODE_PICK_AUDIO = 113;

	/**
	 * Path of the chosen audio file; static, so it is shared by every instance of this activity.
	 */
	static String audioFile;

	boolean loadAd = false;
	AdView adView;
	Activity activity;
	
	PhotoUploadController mPhotoSelectionController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_video_slideshow);
		mContext = this;
		activity = this;
		
		mPhotoSelectionController = PhotoUploadController
				.getFromContext(this);		
		
		progress = new ProgressDialog(mContext);
		// Rendering progress dialog; it is not cancellable, so it stays up until the polling code
		// dismisses it.
		progressBar = new ProgressDialog(mContext);
		progressBar.setMessage("Processing Photo. Please wait...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setCancelable(false);
		progressBar.setCanceledOnTouchOutside(false);

		// Both folders are created up front; clip outputs and the concat list go in saveFolder,
		// and clearData empties workspace before each merge.
		saveFolder = FileUtilsStatic.getDefaultPath(mContext);
		workspace = saveFolder + "/workspace";
		FileUtilsStatic.createDirIfNotExist(saveFolder);
		FileUtilsStatic.createDirIfNotExist(workspace);

		holdVideoProcess = new ArrayList<String>();
		videoView = (VideoView) findViewById(R.id.video);
		addFirst = (Button) findViewById(R.id.addfirst);
		seekBar = (RangeBar) findViewById(R.id.seekbar);
		playpause = (Button) findViewById(R.id.playpause);

		listVideo = new ArrayList<VideoFrag>();

		linkAudio = (TextView) findViewById(R.id.linkAudio);
		saveBtn = (Button) findViewById(R.id.savetoprocess);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {		
				showProcessingDialog();				
			}
		});

		addFirst.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The timer is stopped before the picker opens so currentTime does not keep
				// advancing while another screen is in front.
				stopTimer();
				
				Intent intent = new Intent(mContext, UserVideosFragment.class);
				startActivityForResult(intent, PICK_IMAGE_MULTI);
			}
		});
		

		playpause.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (isPlay)
					pause();
				else
				{
					// Once the whole sequence has finished, play restarts at clip 0 and time 0
					// rather than continuing past the end.
					if (terminate)
					{
						currentTime = 0;
						seekBar.setProgress(currentTime);
						videoView
								.setVideoURI(Uri.parse(listVideo.get(0).getLocation()));
						videoPos = 0;
						terminate = false;
					}
					play();
				}
			}
		});
		
		adView = (AdView) findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// loadAd records whether an ad arrived; pause shows the banner again only when it is true,
		// and a failed load hides it for good.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				loadAd = true;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				adView.setVisibility(View.GONE);
				loadAd = false;
			}
		});
		
		seekBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener()
		{

			@Override
			public void onIndexChangeListener(RangeBar rangeBar, float leftThumbIndex)
			{
			}
			
			
			@Override
			public void onStartTrackingTouch()
			{
				// Timer and player stop while the thumb is dragged so the bar is not moved under
				// the finger.
				stopTimer();
				videoView.pause();
			}
			
			@Override
			public void onStopTrackingTouch()
			{
				// Finds the clip whose range (start, start + duration] holds the released
				// position. With durations 3000 and 5000, the starts are 0 and 3000, so a release
				// at 4500 picks clip 1; a release at exactly 0 matches no clip and nothing
				// happens.
				int progress = (int) seekBar.getProgress();
				for (int j = 0; j < listVideo.size(); j++)
				{
					VideoFrag item = listVideo.get(j);
					if ((progress > item.startTime)
							&& (progress <= (item.startTime + item.duration)))
					{
						Uri mUri = null;
						try
						{
							// Read the currently loaded URI from VideoView's private field
							Field mUriField = VideoView.class
									.getDeclaredField("mUri");
							// VideoView keeps its current URI private, so it is read by
							// reflection; if the lookup fails mUri stays null and the release is
							// ignored.
							mUriField.setAccessible(true);
							mUri = (Uri) mUriField.get(videoView);
						}
						catch (Exception e)
						{

						}
						// The same clip is already loaded, so the player only seeks inside it: in
						// the example above, 4500 - 3000 gives a seek to 1500 ms.
						if (mUri != null
								&& mUri.toString().equals(item.location))
						{
							currentTime = progress;
							int seekTo = progress - item.startTime;
							videoView.seekTo(seekTo);
							play();
						}
						else if (mUri != null)
						{
							// A different clip is loaded and played from its own start, and the
							// bar snaps back to that start (3000 in the example) rather than to
							// the dragged point.
							videoView.setVideoURI(Uri.parse(item.location));
							currentTime = item.startTime;
							videoPos = j;
							seekBar.setProgress(item.startTime);
							play();
						}
					}
				}
			}
		});

		// Builds the timeline from whatever the selection controller holds when the screen opens.
		loadSelection();
	}
	
	protected void showProcessingDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setMessage("Select :");
		alert.setTitle("Properties");
		LayoutInflater m_inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = m_inflater.inflate(R.layout.screendevice,null);
		alert.setView(v);
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				Spinner ss = (Spinner) v.findViewById(R.id.spinner1);
				// 568x320 is kept when the spinner label matches none of the three names below.
				int resolution = 320;
				int width = 568;
				
				// The "420p" entry maps to a height of 480 and a width of 852.
				if (ss.getSelectedItem().toString().equals("420p")) {
					resolution = 480;
					width = 852;					
				} else if (ss.getSelectedItem().toString().equals("720p"))
				{
					resolution = 720;
					width = 1280;
				} else if (ss.getSelectedItem().toString().equals("1080p"))
				{
					resolution = 1080;
					width = 1920;
				}												

				// Height comes first and width second, matching mergeClip's parameter order.
				mergeClip(resolution, width);
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		alert.create();
		alert.show();			
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// The analytics session is opened in onStart and closed in onStop so it covers the visible
		// lifetime of the screen.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public void loadSelection()
	{
		getIntent().getExtras();
		startTime = 0;
		maxDuration = 0;
		ArrayList<Integer> listTick = new ArrayList<Integer>();
		listVideo.clear();
		
		List<PhotoUpload> listPhoto = mPhotoSelectionController.getAddSelected();
		
		for (int i = 0; i < listPhoto.size(); i++)
		{
			FFmpegMediaMetadataRetriever metadata = new FFmpegMediaMetadataRetriever();
			String path = Utils.getPathFromContentUri(
					mContext.getContentResolver(), listPhoto.get(i)
							.getOriginalPhotoUri());
			metadata.setDataSource(path);
			String time = metadata
					.extractMetadata("duration");
			// A file with no duration metadata gives a null string here, and parseInt then throws,
			// which ends the load.
			int timeInmillisec = Integer.parseInt(time);
			String rotation = metadata
					.extractMetadata("rotate");
			metadata.release();
			listTick.add(timeInmillisec);
			// Durations 3000, 5000 and 2000 give starts 0, 3000 and 8000 and a maxDuration of
			// 10000; the durations alone become the bar's ticks.
			listVideo.add(new VideoFrag(path, startTime, timeInmillisec,
					rotation));
			startTime += timeInmillisec;
			maxDuration += timeInmillisec;
		}
		
		// With an empty selection nothing is loaded and no listeners are set.
		if (listTick.size() != 0)
		{
			currentTime = 0;
			seekBar.setArrayTick(listTick, maxDuration);
			seekBar.setProgress(currentTime);
			videoView.setVideoURI(Uri.parse(listVideo.get(0).getLocation()));
			videoPos = 0;
			// Every URI set on the VideoView starts playing as soon as it is prepared, including
			// the clips loaded by onCompletion.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{

				@Override
				public void onPrepared(MediaPlayer mp)
				{
					videoView.start();
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{

				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// Moves to the next clip; after the last one it marks the sequence as finished
					// and runs pause so the timer stops and the ad can return.
					videoPos++;
					if (videoPos < listVideo.size())
					{
						videoView.setVideoURI(Uri.parse(listVideo.get(videoPos)
								.getLocation()));
						videoView.start();
					}
					else
					{
						terminate = true;
						pause();
					}
				}
			});
			update();
		}
	}


	public void startTimer()
	{
		// The Handler belongs to the calling thread, which is the UI thread when play calls this,
		// so the bar is updated there and never from the Timer's own thread.
		final Handler handler = new Handler();
		final Runnable updateTask = new Runnable()
		{
			@Override
			public void run()
			{
				currentTime += 1000;
				seekBar.setProgress(currentTime);
			}
		};
		// Each call stores a new Timer in swipeTimer, and stopTimer cancels only the one held
		// there, so calls to play and stopTimer must alternate.
		swipeTimer = new Timer();
		swipeTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				handler.post(updateTask);
			}
		}, 1000, 1000);
	}

	public void stopTimer()
	{
		if (swipeTimer != null)
			swipeTimer.cancel();
	}

	private void play()
	{
		isPlay = true;
		terminate = false;
		startTimer();
		if (videoView != null)
			videoView.start();
		playpause.setBackgroundResource(R.drawable.pause90);
		// The banner is hidden during playback; pause brings it back only if an ad has loaded.
		adView.setVisibility(View.GONE);
	}


	private void pause()
	{
		isPlay = false;
		stopTimer();
		if (videoView != null)
			videoView.pause();
		playpause.setBackgroundResource(R.drawable.play90);
		if (loadAd) {
			adView.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void onPause()
	{
		// Playback and the timer stop before the activity leaves the foreground.
		pause();
		super.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The timeline is reset on every result. Only the multi-pick branch refills it, and that
		// branch runs whatever resultCode the picker returned.
		startTime = 0;
		maxDuration = 0;
		ArrayList<Integer> listTick = new ArrayList<Integer>();
		listVideo.clear();
		if (requestCode == PICK_IMAGE_MULTI)
		{
			List<PhotoUpload> listPhoto = mPhotoSelectionController.getAddSelected();

			for (int i = 0; i < listPhoto.size() ; i++)
			{
				FFmpegMediaMetadataRetriever metadata = new FFmpegMediaMetadataRetriever();
				String path = Utils.getPathFromContentUri(
						mContext.getContentResolver(), listPhoto.get(i).getOriginalPhotoUri());
				metadata.setDataSource(path);
				String time = metadata
						.extractMetadata("duration");
				String rotation = metadata
						.extractMetadata("rotate");
				metadata.release();

				int timeInmillisec = Integer.parseInt(time);
				listTick.add(timeInmillisec);
				listVideo.add(new VideoFrag(path, startTime, timeInmillisec,
						rotation));
				startTime += timeInmillisec;
				maxDuration += timeInmillisec;
			}
			
		} else if (resultCode == Activity.RESULT_OK &&
                requestCode == REQUEST_CODE_PICK_AUDIO && data != null) {
            //obtain the filename
            Uri fileUri = data.getData();
            String path = null;
            // A content URI is turned into a file path through its DATA column; any other scheme
            // uses the URI's own path.
            if (fileUri != null && "content".equals(fileUri.getScheme())) {
                Cursor cursor = mContext.getContentResolver().query(fileUri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
                cursor.moveToFirst();
                path = cursor.getString(0);
                cursor.close();
            } else if (fileUri != null)
            	path = fileUri.getPath();
            
            if (path != null) {
	            String extension = FileUtilsStatic.getExtension(path);
	    		// Only files whose extension is in the known audio list are accepted; anything
	    		// else leaves the label and audioFile unchanged.
	    		if (Arrays.asList(FileUtilsStatic.audio_extensions).contains(
	    				extension)) {
	    			linkAudio.setText(FileUtilsStatic.URItoFileName(path));
	    			audioFile = path;
	    		}
            }
        }
		if (listTick.size() != 0)
		{
			currentTime = 0;
			seekBar.setProgress(currentTime);
			seekBar.setArrayTick(listTick, maxDuration);
			videoView.setVideoURI(Uri.parse(listVideo.get(0).getLocation()));
			videoPos = 0;

			// update only calls play, so a fresh pick starts playing at once from clip 0.
			update();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	private void update()
	{
		play();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void mergeClip(int resolution, int width)
	{
		// A failure of the previous merge no longer counts.
		RESULT = 0;
		// Clears the workspace, the concat list and holdVideoProcess before the first clip, then
		// starts the chain at clip 0; later clips are started by the poll.
		clearData();
		processEachClip(0, resolution, width);		
	}

	public void clearData()
	{
		File dir = new File(workspace);
		// listFiles returns null when the path is not a readable directory; then nothing is
		// deleted.
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				file.delete();
			}
		}

		// listvideo.txt in the convert folder is deleted and recreated empty.
		File file = new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
				+ "listvideo.txt");
		file.delete();
		try
		{
			file.createNewFile();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		holdVideoProcess.clear();
	}

	public void processEachClip(int position, int resolution, int width)
	{
		// Fresh, empty status files make sure the poll cannot read a FAIL or a progress value left
		// by the previous step.
		clearLastOutput();
		// Picks the first unused name in the series VIDSS00.mp4, VIDSS01.mp4 and so on; at ten and
		// above the names become VIDSS010.mp4 and so on.
		for (int i = 0;; i++)
		{
			saveFile = saveFolder + "/" + "VIDSS" + "0" + i + ".mp4";
			File f = new File(saveFile);
			if (!f.exists())
				break;
		}
		// The name is appended to the concat list before encoding starts, so the list order
		// matches the clip order.
		writefileNameToText(saveFile);
		
		String transpose = "";
		// Rotation metadata becomes ffmpeg transpose filters: 90 maps to transpose=1 (clockwise),
		// 270 to transpose=2 (counterclockwise), and 180 to two counterclockwise turns; a null or
		// other value adds none.
		String rotate = listVideo.get(position).getRotation();
		if (rotate != null)
		{
			if (rotate.equals("270"))
				transpose = "transpose=2,";
			else if (rotate.equals("90"))
				transpose = "transpose=1,";
			else if (rotate.equals("180"))
				transpose = "transpose=2,transpose=2,";
		}
		
		// For a 720p render of a clip rotated 90, the filter part reads -vf
		// transpose=1,scale=1280:720. The filter string holds no spaces, so the later split keeps
		// it as one argument.
		String cmdLine = "-vf " + transpose+"scale="
				+ width + ":" + resolution
				+ " -qscale 0 -c:v mpeg4 -c:a copy -r 24 -ar 22050 -preset ultrafast";

		String org = listVideo.get(position).getLocation();

		holdVideoProcess.add(saveFile);
		// The encode is only started here; the poll begun by getOutputEachFile moves the chain to
		// the next clip when the service stops.
		executeCMDEachFile(cmdLine, org, saveFile);
		getOutputEachFile(position, resolution, width);		

	}

	void writefileNameToText(String fileName)
	{
		BufferedWriter out = null;
		try
		{
			FileWriter fstream = new FileWriter(
					saveFolder + "/listvideo.txt", true);
			out = new BufferedWriter(fstream);
			out.write("file '" + fileName + "'\n");
		} catch (IOException e)
		{

			System.err.println("Error: " + e.getMessage());
		} finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void joinVideoClip()
	{
		clearLastOutput();
		// Picks the first unused name among VideoJoin0.mp4, VideoJoin1.mp4 and so on.
		for (int i = 0;; i++)
		{
			saveFile = saveFolder + "/" + "VideoJoin" + i + ".mp4";
			File f = new File(saveFile);
			if (!f.exists())
				break;
		}
		// Streams are copied without re-encoding; the video parts already share codec, frame size
		// and frame rate from the per-clip step.
		String cmdLine = "-c:v copy -c:a copy";
		executejoinFile(cmdLine, saveFile);
		getOutputJoinFile();
	}
	
	private void executejoinFile(String cmdLine, String saveAs)
	{
		String delims = "[ ]+";
		String[] cmdSplit = cmdLine.split(delims);
		// Layout: ffmpeg -f concat -i <list> followed by the four copy options and the output, ten
		// entries in all for this cmdLine.
		cmdStr = new String[cmdSplit.length + 6];
		cmdStr[0] = "ffmpeg";
		cmdStr[1] = "-f";
		cmdStr[2] = "concat";
		cmdStr[3] = "-i";
		cmdStr[4] = saveFolder + "/" + "listvideo.txt"; 		
		
		for (int i = 0; i < cmdSplit.length; i++)
		{
			cmdStr[i + 5] = cmdSplit[i];
		}
		cmdStr[cmdSplit.length + 5] = saveAs;		

		// Create and start ffmpegService
		Intent intent = new Intent(mContext, ffmpegService.class);
		// The argument array travels to the service in the FSCI extra.
		intent.putExtra("FSC", 0);
		intent.putExtra("FSCI", cmdStr);
		mContext.startService(intent);
	}

	private void getOutputEachFile(int position, int res, int w)
	{
		// The stop flag and handler are reset for this step; the handler is created on the UI
		// thread, so every poll and every dialog it opens run there.
		mStopGettingOutput = false;
		displayOutputHandler = new Handler();
		// The message shows the zero-based clip position, so the first clip is shown as Processing
		// Video 0.
		progressBar.setMessage("Processing Video " + position
				+ ". Please wait...");
		if (!progressBar.isShowing())
			progressBar.show();
		
		final int pos = position;
		final int resolution = res;
		final int width = w;
		
		try
		{
			mUpdateOutputTask = new Runnable()
			{
				@Override
				public void run()
				{
					StringBuilder mStringBuilder = new StringBuilder();
					String line = null;
					String lastSize = null;
					String checkDone = null;

					try
					{
						// Reads the status files whole but keeps only the last line of size.txt
						// and of finish.txt.
						outReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
										+ "out.txt")));
						while ((line = outReader.readLine()) != null)
						{
							mStringBuilder.append(line);
							mStringBuilder
									.append(System.getProperty("line.separator"));
						}
						sizeReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
										+ "size.txt")));
						while ((line = sizeReader.readLine()) != null)
						{
							lastSize = line;
						}
						finishReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
										+ "finish.txt")));
						while ((line = finishReader.readLine()) != null)
						{
							checkDone = line;
						}
					}
					catch (Exception e)
					{
						// Any read error is only logged; the values not yet read stay null and
						// count as no progress and no failure.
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

					int currentProgress = 0;

					if (lastSize != null)
					{
						// size.txt's last line is taken as a count and scaled by 1000.
						currentProgress = Integer.valueOf(lastSize.trim()) * 1000;
					}
					
					// A FAIL status closes the dialog and stops polling at once, even while the
					// service is still running.
					if ((checkDone != null)
							&& (checkDone.trim().equalsIgnoreCase("FAIL")))
					{
						if (progressBar.isShowing())
							progressBar.dismiss();

						RESULT = TRANS_FAIL;
						mStopGettingOutput = true;
					}						
					// Once the service no longer runs, the step ends; without a FAIL status it
					// counts as success.
					if (!isFFmpegServiceRunning())
					{
						mStopGettingOutput = true;
					}
				
					if (mStopGettingOutput)
					{
						if (RESULT == TRANS_FAIL)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext);
							builder.setTitle("Transcode fail!");
							builder.setMessage("Making slideshow was not success.");
							builder.setPositiveButton("OK",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									});
	
							builder.create();
							builder.show();
						}
						else if (RESULT == TRANS_INTERRUPT)
						{
							Toast.makeText(mContext, "Transcode cancel!",
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							// On success the next clip is started, or, after the last clip, the
							// dialog closes and the join begins.
							int nextPos = pos + 1;
							if (nextPos < listVideo.size())
								processEachClip(nextPos, resolution, width);
							else
							{
								progressBar.dismiss();
								joinVideoClip();
							}							
						}
						// Stops this poll; the next step, if any, has already started its own poll
						// on a new handler.
						displayOutputHandler.removeCallbacks(this);
					}
					else
						displayOutputHandler.postDelayed(this, 1000);
				}
			};
			// Any queued copy of the task is dropped, and the first poll runs on the next pass of
			// the message loop.
			displayOutputHandler.removeCallbacks(mUpdateOutputTask);
			displayOutputHandler.postDelayed(mUpdateOutputTask, 0);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void getOutputJoinFile()
	{
		mStopGettingOutput = false;
		displayOutputHandler = new Handler();
		progressBar.setMessage("Join Video. Please wait...");
		if (!progressBar.isShowing())
			progressBar.show();
				
		try
		{
			mUpdateOutputTask = new Runnable()
			{
				@Override
				public void run()
				{
					StringBuilder mStringBuilder = new StringBuilder();
					String line = null;
					String lastSize = null;
					String checkDone = null;
					
					try
					{
						outReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
										+ "out.txt")));
						while ((line = outReader.readLine()) != null)
						{
							mStringBuilder.append(line);
							mStringBuilder
									.append(System.getProperty("line.separator"));
						}
						slideshowReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
										+ "slideshow.txt")));
						while ((line = slideshowReader.readLine()) != null)
						{
							lastSize = line;
						}
						finishReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
										+ "finish.txt")));
						while ((line = finishReader.readLine()) != null)
						{
							checkDone = line;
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
							slideshowReader.close();
							finishReader.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					int currentProgress = 0;

					if (lastSize != null)
					{
						// The last line of slideshow.txt is divided by the clip count: 60 with 3
						// clips sets the bar to 20, using integer division.
						currentProgress = Integer.valueOf(lastSize.trim());
						int MaxProgress = listVideo.size();
						progressBar.setProgress(currentProgress / MaxProgress);
					}
					
					if ((checkDone != null)
							&& (checkDone.trim().equalsIgnoreCase("FAIL")))
					{
						if (progressBar.isShowing())
							progressBar.dismiss();

						RESULT = TRANS_FAIL;
						mStopGettingOutput = true;
					}						
					if (!isFFmpegServiceRunning())
					{
						mStopGettingOutput = true;
					}
				
					if (mStopGettingOutput)
					{
						// The dialog closes however the join ended, before any result is shown.
						progressBar.dismiss();

						if (RESULT == TRANS_FAIL)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext);
							builder.setTitle("Transcode fail!");
							builder.setMessage("Making slideshow was not success.");
							builder.setPositiveButton("OK",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									});
	
							builder.create();
							builder.show();
						}
						else if (RESULT == TRANS_INTERRUPT)
						{
							Toast.makeText(mContext, "Transcode cancel!",
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							// The dialog receives the joined file's path and this activity as its
							// yes/no callback.
							ResultDialog dialog = new ResultDialog(activity, saveFile, MergeVideoSlideshow.this);
       					 	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       					 	dialog.show();				       					 	
       					 	dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						}
						displayOutputHandler.removeCallbacks(this);
					}
					else
						displayOutputHandler.postDelayed(this, 1000);
				}
			};
			displayOutputHandler.removeCallbacks(mUpdateOutputTask);
			displayOutputHandler.postDelayed(mUpdateOutputTask, 0);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean isFFmpegServiceRunning()
	{
		boolean serviceRunning = false;
		// Asks for every running service and matches the ffmpeg service by its full class name.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> l = am
				.getRunningServices(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
		while (i.hasNext())
		{
			ActivityManager.RunningServiceInfo runningServiceInfo = i
					.next();

			if (runningServiceInfo.service.getClassName().equals(
					"com.media.ffmpeg.ffmpegService"))
			{
				serviceRunning = true;
			}
		}
		return serviceRunning;
	}

	private void executeCMDEachFile(String cmdLine, String org, String dest)
	{
		Log.d("test ffmpeg", "write log ok");
		String delims = "[ ]+";
		String[] cmdSplit = cmdLine.split(delims);
		// Layout: ffmpeg -i <input> followed by the split options and then the output. Input and
		// output are not split, so paths with spaces stay single arguments.
		cmdStr = new String[cmdSplit.length + 4];
		cmdStr[0] = "ffmpeg";
		cmdStr[1] = "-i";
		cmdStr[2] = org;		
		for (int i = 0; i < cmdSplit.length; i++)
		{
			cmdStr[i + 3] = cmdSplit[i];
		}
		cmdStr[cmdSplit.length + 3] = dest;		

		// Create and start ffmpegService
		Intent intent = new Intent(mContext, ffmpegService.class);
		intent.putExtra("FSC", 0);
		intent.putExtra("FSCI", cmdStr);
		mContext.startService(intent);

	}

	private void clearLastOutput()
	{
		try
		{
			// Each status file is deleted and recreated empty; an I/O error is only logged, and
			// any files not yet reached keep their old contents.
			File outFile = new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
					+ "out.txt");
			outFile.delete();
			outFile.createNewFile();

			File sizeFile = new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR
					+ "size.txt");
			sizeFile.delete();
			sizeFile.createNewFile();

			File finishFile = new File(
					FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "finish.txt");
			finishFile.delete();
			finishFile.createNewFile();
			
			File slideshowFile = new File(
					FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "slideshow.txt");
			slideshowFile.delete();
			slideshowFile.createNewFile();
			
		} catch (IOException e)
		{
			Log.e("Main-clearLastOutput", e.getMessage());
		}
	}

	@Override
	public void doIfYes(String path)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		 
		intent.setDataAndType(Uri.parse(path), "video/*");
		startActivity(intent);
	}

	/**
	 * Declining the result dialog needs no action here.
	 */
	@Override
	public void doIfNo()
	{
		
	}

}
