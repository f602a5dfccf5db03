/*
 * Lets the user collect video clips into a horizontal strip and pick an audio file, then
 * re-encodes each clip to one size with an ffmpeg service and joins the results into a single
 * file. Picks arrive in onActivityResult, which reads each clip's duration and adds it to the
 * adapter at the front or the end. mergeClip starts a chain: processEachClip launches the encode
 * of one clip, getOutputEachFile polls the service's status files once a second and, on success,
 * calls processEachClip for the next index or joinVideoClip after the last one. The activity and
 * the service communicate through status text files under
 * FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR, which clearLastOutput empties before each run, and
 * through the concat list in saveFolder.
 */
package slideshow.videoshow.editvideo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.media.ffmpeg.ffmpegService;
import com.valnedor.adapter.HorizontalVideoAdapter;
import com.valnedor.obj.PhotoFrame;
import com.valnedor.util.FileUtilsStatic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.lucasr.twowayview.TwoWayView;

public class MergeVideoClip extends ActionBarActivity{

	private static final int PICK_IMAGE = 1;
	/**
	 * Request code for picks that are inserted at the front of the strip; PICK_IMAGE_TAIL picks
	 * are appended instead.
	 */
	private static final int PICK_IMAGE_MULTI = 3;
	private static final int PICK_IMAGE_TAIL = 2;
    private static final int REQUEST_CODE_PICK_AUDIO = 113;
	
	/**
	 * Argument array last handed to the ffmpeg service; executeCMDEachFile and executejoinFile
	 * rebuild it on each call.
	 */
	String[] cmdStr;
	 
	Context mContext;
	HorizontalVideoAdapter imageAdapter;
	ProgressDialog progress;
	TwoWayView horizontalListView;

	/**
	 * Output paths of the clips encoded in the current merge, in encoding order; clearData empties
	 * it.
	 */
	ArrayList<String> holdVideoProcess;
	String saveFolder, workspace;
	/**
	 * Path of the most recent output file; processEachClip overwrites it for each clip, then
	 * joinVideoClip overwrites it with the joined result.
	 */
	String saveFile = null;
	Button addFirst, addTail, addEmpty, addAudio;
	TextView linkAudio;
    /**
     * Static, so the chosen audio path is kept across instances of this activity until another
     * valid pick replaces it.
     */
    static  String audioFile;

	

	/**
	 * One progress dialog serves both the per-clip and the join phase; it is not cancelable, so
	 * the user cannot dismiss it while polling runs.
	 */
	ProgressDialog progressBar;
    private BufferedReader outReader;
    private BufferedReader slideshowReader;
    private BufferedReader finishReader;
    /**
     * Handler for the current polling runnable; each getOutput call replaces it with a new one
     * bound to the calling thread's looper.
     */
    private Handler displayOutputHandler;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_video);
		mContext = this;
		progress = new ProgressDialog(mContext);
		progressBar = new ProgressDialog(mContext);
		progressBar.setMessage("Processing Photo. Please wait...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setCancelable(false);
		progressBar.setCanceledOnTouchOutside(false);
		// The output folder and its workspace subfolder are created up front so later ffmpeg
		// outputs and the concat list have a place to go.
		saveFolder = FileUtilsStatic.getDefaultPath(mContext);
		workspace = saveFolder+"/workspace";
		FileUtilsStatic.createDirIfNotExist(saveFolder);
		FileUtilsStatic.createDirIfNotExist(workspace);
		holdVideoProcess = new ArrayList<String>();
		horizontalListView = (TwoWayView) findViewById(R.id.lvItems);
		addFirst = (Button) findViewById(R.id.addfirst);
		addTail = (Button) findViewById(R.id.addtail);
		addEmpty = (Button) findViewById(R.id.addEmpty);
		imageAdapter = new HorizontalVideoAdapter(mContext);
		// The front and tail buttons stay hidden until the first pick fills the strip; until then
		// only addEmpty is offered.
		addTail.setVisibility(View.GONE);
		addFirst.setVisibility(View.GONE);
		horizontalListView.setAdapter(imageAdapter);
		addAudio = (Button) findViewById(R.id.addaudio);
		linkAudio = (TextView) findViewById(R.id.linkAudio);
		
        addFirst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
			{
				Intent intent = new Intent(mContext, UserVideosFragment.class);
				// Uses the same request code as addEmpty, so these picks are also inserted at the
				// front.
				startActivityForResult(intent, PICK_IMAGE_MULTI);
			}
		});
        addTail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
			{
				Intent intent = new Intent(mContext, UserVideosFragment.class);
				startActivityForResult(intent, PICK_IMAGE_TAIL);
			}
		});
        addEmpty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
			{
				Intent intent = new Intent(mContext, UserVideosFragment.class);
				startActivityForResult(intent, PICK_IMAGE_MULTI);
			}
		});
        
        //add audio
        addAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Generic content picker limited to audio MIME types; the result comes back under
				// REQUEST_CODE_PICK_AUDIO.
				Intent intent = new Intent ();  
				intent.setType("audio/*"); 
				intent.setAction(Intent.ACTION_GET_CONTENT);  
	              
				startActivityForResult(Intent.createChooser (intent, "Select Audio "), REQUEST_CODE_PICK_AUDIO);  
				
			}
		});
      horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				final Button next = (Button) view.findViewById(R.id.nextpic);
				final Button prev = (Button) view.findViewById(R.id.prevpic);
				final Button close = (Button) view.findViewById(R.id.closepic);
				
				final int pos = position;

				// Tapping an item toggles its overlay: if the close button is already shown, all
				// three buttons are hidden.
				if (close.isShown()) {
					next.setVisibility(View.GONE);
					prev.setVisibility(View.GONE);
					close.setVisibility(View.GONE);
				} else {
					// Otherwise the arrows follow the position: none for a single item, only next
					// for the first, only prev for the last, both in between; close is shown in
					// every case.
					if (imageAdapter.getCount() == 1) {
						next.setVisibility(View.GONE);
						prev.setVisibility(View.GONE);

					} else if (pos == 0) {
						next.setVisibility(View.VISIBLE);
						prev.setVisibility(View.GONE);
					} else if (pos == imageAdapter.getCount() - 1) {
						prev.setVisibility(View.VISIBLE);
						next.setVisibility(View.GONE);

					} else {
						prev.setVisibility(View.VISIBLE);
						next.setVisibility(View.VISIBLE);
					}
					close.setVisibility(View.VISIBLE);
				}

		}
	});
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tail picks: 'items' and 'array' are read as parallel lists and each clip is appended in
		// list order; the 'array' entry is the file opened for metadata, and both strings go into
		// the PhotoFrame.
		if (requestCode == PICK_IMAGE_TAIL && data != null) {

			ArrayList<String> absList = data
					.getStringArrayListExtra("items");
			ArrayList<String> array =  data.getStringArrayListExtra("array");
			for (int i = 0; i < absList.size(); i++) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(array.get(i));
				// Duration metadata is a millisecond string; Long.parseLong below throws if the
				// file has none.
				String time = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				try {
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				long timeInmillisec = Long.parseLong(time);
				imageAdapter.add(new PhotoFrame(absList.get(i),
						timeInmillisec,array.get(i)));
			}

		} else if (requestCode == PICK_IMAGE_MULTI && data != null) {

			// Front picks: each clip is inserted at index 0, so a pick of A, B, C ends up as C, B,
			// A ahead of any items already in the strip.
			ArrayList<String> absList = data
					.getStringArrayListExtra("items");
			ArrayList<String> array =  data.getStringArrayListExtra("array");
			for (int i = 0; i < absList.size(); i++) {

				MediaMetadataRetriever retriever = new MediaMetadataRetriever();

				retriever.setDataSource(array.get(i));

				String time = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				try {
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}

				long timeInmillisec = Long.parseLong(time);
				imageAdapter.insert(
						new PhotoFrame(absList.get(i),
								 timeInmillisec,array.get(i)), 0);
			}
			// After a front pick the strip has items, so the empty-state button gives way to the
			// front and tail buttons.
			addEmpty.setVisibility(View.GONE);
			addFirst.setVisibility(View.VISIBLE);
			addTail.setVisibility(View.VISIBLE);

		} else if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_AUDIO && data !=null){ 

			 String audioPath = null;
			 Uri uri = data.getData();
			   
			   // Content URIs are resolved to a file path through the media DATA column; any other
			   // non-null URI uses its path directly.
			   if( uri!=null && "content".equals(uri.getScheme()) ) {
			       Cursor cursor = mContext.getContentResolver().query(uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
			       cursor.moveToFirst();
			       audioPath = cursor.getString(0);
			       cursor.close();
			   } else if ( uri != null ) {
				   audioPath = uri.getPath();
			   }
			   
			   // The path is kept only if its dotted extension is in
			   // FileUtilsStatic.audio_extensions; otherwise the pick is ignored and the previous
			   // audioFile stays.
			   if(audioPath!=null){
				   String extString = FileUtilsStatic.getExtensionWithDot(audioPath);
				   if(Arrays.asList(FileUtilsStatic.audio_extensions).contains(extString)){
					   linkAudio.setText(FileUtilsStatic.URItoFileName(audioPath));
					   audioFile =audioPath;
					   
				   }
			   
			  }
		} 

		super.onActivityResult(requestCode, resultCode, data);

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
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Entry point of the merge: p is the target height and width the target width for ffmpeg's
	 * scale filter. The poller moves on to the next clip only while RESULT is neither TRANS_FAIL
	 * nor TRANS_INTERRUPT, hence the reset below.
	 */
	public void mergeClip(int p, int width){
		
		// A failure of the previous merge no longer counts.
		RESULT = 0;
		clearData();
		// Starts with clip 0; every later clip and the final join are started from the poller in
		// getOutputEachFile.
		processEachClip(0,p,width);
		
	}
	
	/**
	 * Deletes the files directly inside workspace (listFiles returns null if the folder is
	 * missing) and recreates an empty listvideo.txt under DEFAULT_CONVERT_DEST_DIR.
	 */
	public void clearData(){
		 File dir = new File(workspace);
	   	 //Delete file in wokspace.
	   	 File [] f = dir.listFiles();
	   	 if(f !=null) for(File file:f) file.delete();
	   	 //Delete file in temp.
	   	 File listFile = new File(FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR+"listvideo.txt");
	   	 listFile.delete();
	   	 try {
			listFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	   	 holdVideoProcess.clear();
	}
	/**
	 * Encodes clip i of the adapter. The status files are reset first so the poller does not see a
	 * FAIL line or progress left from the previous clip.
	 */
	public void processEachClip(int i, int p , int width){
		clearLastOutput();

		
		
		// Finds the first free output name, VIDSS00.mp4, VIDSS01.mp4 and so on, so m = 12 gives
		// VIDSS012.mp4; existing files are never overwritten.
		for(int m=0;;m++){
			saveFile = saveFolder+"/"+"VIDSS0"+m+".mp4";
			final File newVideo = new File(saveFile);
			 if (newVideo.exists()) 
				 continue;
			 else{
	        	    	// The name is appended to the concat list before encoding starts, so the
	        	    	// list order matches clip order.
	        	    	writefileNameToText(saveFile);
		        		// Scales to width:p and re-encodes video as mpeg4 at 24 fps, giving every
		        		// clip the same size, codec and frame rate, which the stream-copy join in
		        		// joinVideoClip relies on.
		        		String cmdLine ="-vf scale="+width+":"+p+" -qscale 0 -c:v mpeg4 -c:a copy -r 24 -ar 22050 -preset ultrafast";
		        	    String org = imageAdapter.getItem(i).getAbsPath();
		        	    holdVideoProcess.add(saveFile);
		        		executeCMDEachFile(cmdLine,org,saveFile);
		        		// Returns right after scheduling the poller; the next clip is started from
		        		// there, not from this loop.
		        		getOutputEachFile(i,p,width);
		        		
		        		break;
				 	  }
			
		}
	}
	
	/**
	 * Appends one line in ffmpeg concat-demuxer syntax, such as file '/path/VIDSS00.mp4'. Append
	 * mode lets every clip add its own line; on an I/O error the line is skipped and only logged.
	 */
	void writefileNameToText(String filePath) {
    	BufferedWriter out = null;
    	try {
		    FileWriter fstream = new FileWriter(saveFolder+"/listvideo.txt", true);
		    out = new BufferedWriter(fstream);
		    out.write("file '"+filePath+"'\n");
		} catch (IOException e) {
		    System.err.println("Error: " + e.getMessage());
		} finally{
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }

	/**
	 * Joins the clips listed in saveFolder/listvideo.txt into the first free VideoJoinN.mp4, using
	 * the same free-name search as processEachClip.
	 */
	public void joinVideoClip(){

		clearLastOutput();
		int i = 0;
		for(int m=i;;m++){
			saveFile = saveFolder+"/"+"VideoJoin"+m+".mp4";
			final File newVideo = new File(saveFile);
			 if (newVideo.exists()) 
				 continue;
			 else{
					String cmdLine ="-c:v copy -c:a copy";
					executejoinFile(cmdLine,saveFile);
					getOutputJoinFile();
					
					break;
				 	  }
			
		}
		
	 
		
	}

	/**
	 * Builds ffmpeg -f concat -i <list> <options> <dest>. Only the options are split on runs of
	 * spaces; the list and destination paths stay whole array elements, so spaces in them do not
	 * split. For '-c:v copy -c:a copy' the array has 4 + 6 = 10 entries: 0 to 4 fixed, 5 to 8 the
	 * options, 9 the destination.
	 */
	private void executejoinFile(String cmdLine,String dest) {
		String delims = "[ ]+";

		String[] lCmdStr = cmdLine.split(delims);	
			
		cmdStr = new String[lCmdStr.length + 6];

		cmdStr[0] = "ffmpeg";
		cmdStr[1] = "-f";
		cmdStr[2] = "concat";
		cmdStr[3] = "-i";
		cmdStr[4] = saveFolder+"/listvideo.txt";
		
		for (int i = 0; i < lCmdStr.length; i++) {
			cmdStr[i+5] = lCmdStr[i];
		}

		cmdStr[lCmdStr.length +5] = dest;

		// The service receives the argument array under the FSCI extra; progress and completion
		// are read back from the status files by getOutputJoinFile.
		Intent l_intent = new Intent (mContext, ffmpegService.class);
	        l_intent.putExtra("FSC", 0);
	        l_intent.putExtra("FSCI", cmdStr);
	        
        mContext.startService(l_intent);
	}
	
	/**
	 * Polls the encode of clip i once a second on displayOutputHandler. i, p and width are
	 * captured in the runnable so the chain can call processEachClip with the same size for the
	 * next index.
	 */
	private void getOutputEachFile(final int i, final int p , final int width) {
		mStopGettingOutput = false;
		displayOutputHandler = new Handler();
		// The message shows the zero-based index, so the first clip reads as Video 0.
		progressBar.setMessage("Processing Video "+i+". Please wait...");
		if (!progressBar.isShowing())
			progressBar.show();
		try {
			mUpdateOutputTask = new Runnable() 
			{
				final int pos = i;
				final int h = p;
				final int w = width;
				public void run() {

					// out.txt is read whole, but only the last line of size.txt and finish.txt is
					// kept, because each loop overwrites the previous line.
					StringBuilder contents = new StringBuilder();
					String line;
					String t_line = null;
					String check_line = null;
					try {
						outReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "out.txt")));
						while ((line = outReader.readLine()) != null) {
							contents.append(line);
							contents.append(System.getProperty("line.separator"));

						}
						sizeReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "size.txt")));
						while ((line = sizeReader.readLine()) != null) {
							t_line = line;

						}

						finishReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "finish.txt")));
						while ((line = finishReader.readLine()) != null) {
							check_line = line;
							

						}
					} 
					catch (Exception e) {
						// A missing file or read error is logged, and the tick goes on with
						// whatever values were read.
						Log.e("Main-Runnalbe", e.getMessage());
					} 
					finally {
						try {
							outReader.close();
							sizeReader.close();
							finishReader.close();
						} 
						catch (Exception e) {
								e.printStackTrace();
						}
					}

					// Progress percent: the last size.txt number is scaled by 1000 to match the
					// clip's duration in milliseconds. For 5 and a 20000 ms clip: 5000 * 100 /
					// 20000 = 25. Integer division; the duration must be non-zero.
					if (t_line != null) {
						int videoFrame = Integer.valueOf(t_line.trim()) *1000;
						int duration = (int)imageAdapter.getItem(pos).getDuration();
						int videoP = (videoFrame * 100)
								/ duration;

						progressBar.setProgress(videoP);
						System.out.println("Duration: "
								+ imageAdapter.getItem(pos).getDuration());
					}
					

					// A last finish.txt line of FAIL, in any case, ends the poll with TRANS_FAIL
					// and shows the failure dialog instead of moving on.
					if (check_line != null
							&& check_line.trim().equalsIgnoreCase("FAIL")) {
						if (progressBar.isShowing())
							progressBar.dismiss();

						RESULT = TRANS_FAIL;
						mStopGettingOutput = true;

					}

					// The poll also ends once the service is no longer listed as running; with
					// RESULT still 0 that counts as success.
					if (!isFFmpegServiceRunning())
						mStopGettingOutput = true;

					if (mStopGettingOutput) {
						if (RESULT == TRANS_FAIL) {

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									mContext);
							alertDialogBuilder
									.setTitle("Transcode fail!")
									.setMessage(
											"Making slideshow was not success.")
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											});

							AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog.show();

						} else if (RESULT == TRANS_INTERRUPT) {
							Toast.makeText(mContext, "Transcode cancel!",
									Toast.LENGTH_SHORT).show();
						}
						else{
							// Success: start the next clip, or after the last one close the dialog
							// and join. With 3 clips, pos 2 triggers the join.
							if(pos+1 < imageAdapter.getCount())
								processEachClip(pos+1,h,w);
							else{
								progressBar.dismiss();
								joinVideoClip();
							}
						}
						
	
						// Not re-posting ends the loop; in the else branch the same runnable is
						// scheduled again after 1000 ms.
						displayOutputHandler.removeCallbacks(this);

					} else
						displayOutputHandler.postDelayed(this, 1000);
				}
			};

			displayOutputHandler.removeCallbacks(mUpdateOutputTask);
			// Zero delay runs the first check on the handler's next loop pass rather than inline
			// in this call.
			displayOutputHandler.postDelayed(mUpdateOutputTask, 0);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Polls the concat run the same way as getOutputEachFile, but reads progress from
	 * slideshow.txt and ends the chain with a result dialog.
	 */
	private void getOutputJoinFile() {
		mStopGettingOutput = false;
		displayOutputHandler = new Handler();
		progressBar.setMessage("Join Video. Please wait...");
		if (!progressBar.isShowing())
			progressBar.show();
		try {
			mUpdateOutputTask = new Runnable() 
			{
				public void run() {

					StringBuilder contents = new StringBuilder();
					String line;
					String t_line = null;
					String check_line = null;
					try {
						outReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "out.txt")));
						while ((line = outReader.readLine()) != null) {
							contents.append(line);
							contents.append(System.getProperty("line.separator"));

						}
						slideshowReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "slideshow.txt")));
						while ((line = slideshowReader.readLine()) != null) {
							t_line = line;

						}

						finishReader = new BufferedReader(new FileReader(new File(
								FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR + "finish.txt")));
						while ((line = finishReader.readLine()) != null) {
							check_line = line;
							

						}
					} catch (Exception e) {
						Log.e("Main-Runnalbe", e.getMessage());
					} finally {
						try {
							outReader.close();
							slideshowReader.close();
							finishReader.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The last slideshow.txt number is divided by the clip count, so 150 with 3
					// clips gives 50; integer division, and the strip must not be empty.
					if (t_line != null) {
						int videoFrame = Integer.valueOf(t_line.trim());

						int videoP = videoFrame / imageAdapter.getCount();

						progressBar.setProgress(videoP);

					}
					

					if (check_line != null
							&& check_line.trim().equalsIgnoreCase("FAIL")) {
						if (progressBar.isShowing())
							progressBar.dismiss();

						RESULT = TRANS_FAIL;
						mStopGettingOutput = true;

					}

					if (!isFFmpegServiceRunning())
						mStopGettingOutput = true;

					if (mStopGettingOutput) {
						// Unlike the per-clip poller, this one closes the progress dialog on every
						// outcome.
						progressBar.dismiss();
						if (RESULT == TRANS_FAIL) {

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									mContext);
							alertDialogBuilder
									.setTitle("Transcode fail!")
									.setMessage(
											"Making slideshow was not success.")
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											});

							AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog.show();

						} else if (RESULT == TRANS_INTERRUPT) {
							Toast.makeText(mContext, "Transcode cancel!",
									Toast.LENGTH_SHORT).show();
						}

						else {
							// Success dialog: View only closes it, while Return List also finishes
							// this activity.
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									mContext);
							alertDialogBuilder
									.setTitle("Transcode success!")
									.setMessage("View detail video")
	.setPositiveButton("View", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();

		}
	})

							.setNegativeButton("Return List",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.dismiss();

											finish();

										}
									});

							AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog.show();

						}
						displayOutputHandler.removeCallbacks(this);

					} else
						displayOutputHandler.postDelayed(this, 1000);
				}
			};

			displayOutputHandler.removeCallbacks(mUpdateOutputTask);
			displayOutputHandler.postDelayed(mUpdateOutputTask, 0);


		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Looks the service up by class name among all running services and returns true if any entry
	 * matches.
	 */
	private boolean isFFmpegServiceRunning()
	{
		boolean	isRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if ("com.media.ffmpeg.ffmpegService".equals(service.service.getClassName())) 
		        isRunning = true;
	    }
	    
	    return (isRunning);
	}	
	

	private BufferedReader sizeReader;
	/**
	 * Set by the pollers to stop re-posting; reset to false at the start of each getOutput call.
	 */
	public boolean mStopGettingOutput = false;
	Runnable mUpdateOutputTask = null;
	/**
	 * Outcome of the current merge: 0 while nothing has failed, or TRANS_FAIL / TRANS_INTERRUPT,
	 * either of which stops the chain.
	 */
	int RESULT = 0;
	int TRANS_FAIL = 1;
	int TRANS_INTERRUPT = 2;

	/**
	 * Builds ffmpeg -i <org> <options> <dest> with the same splitting rule as executejoinFile. The
	 * scale command has 14 option tokens, so the array has 18 entries: 0 to 2 fixed, 3 to 16 the
	 * options, 17 the destination.
	 */
	private void executeCMDEachFile(String cmdLine,String org,String dest) {
		Log.d("test ffmpeg", "write log ok");

		String delims = "[ ]+";

		String[] lCmdStr = cmdLine.split(delims);		
		cmdStr = new String[lCmdStr.length + 4];

		cmdStr[0] = "ffmpeg";
		cmdStr[1] = "-i";
		cmdStr[2] = org;
		for (int i = 0; i < lCmdStr.length; i++) {
			cmdStr[i+3] = lCmdStr[i];
		}

		cmdStr[lCmdStr.length + 3] = dest;

		Intent l_intent = new Intent (mContext, ffmpegService.class);
	        l_intent.putExtra("FSC", 0);
	        l_intent.putExtra("FSCI", cmdStr);
        mContext.startService(l_intent);
	}
	/**
	 * Deletes and recreates the four status files empty, so a poller starts with no progress and
	 * no FAIL line. An IOException is logged and skips the files not yet reset.
	 */
	private void clearLastOutput() 
	{			
		try{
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
	}catch (IOException e){
	    Log.e("Main-clearLastOutput", e.getMessage());
	}
	}			         
}
