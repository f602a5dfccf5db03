/*
 * Shows the home menu as a five-entry list whose click positions start the text, slideshow, trim
 * and merge screens, or open the store listing for rating. On the first launch with external
 * storage mounted, an AsyncTask copies the font files out to the card and a preference flag stops
 * later copies. A banner ad and an interstitial share one AdRequest: the banner hides when loading
 * fails, both reload after being closed, and onResume shows the interstitial once it has loaded.
 * FlurryAgent sessions follow onStart and onStop, and Back asks for a rating before exiting.
 */
package slideshow.videoshow.editvideo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valnedor.adapter.HomeListAdapter;
import com.valnedor.obj.HomeItem;
import com.valnedor.util.FileUtilsStatic;


public class HomeActivity extends ActionBarActivity  {
	Context mContext;
	HomeListAdapter homeListAdapter;
	ListView mListView;
	CopyDataToSdCard threadCopy;
	
	  AdView adView;
	  private InterstitialAd interstitial ; 
	  
	  /**
	   * Only the interstitial is given this unit id; the banner's unit is not set in this code.
	   */
	  String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID"; 

	  AdRequest adRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		mContext = this;
       
		homeListAdapter = new HomeListAdapter(mContext);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(homeListAdapter);
		
		HomeItem home1 = new HomeItem(R.drawable.addtext, "Add Text",
				"add text to photo or video");
		HomeItem home2 = new HomeItem(R.drawable.makeslideshow,
				"Make SlideShow", "turn photos to video");
		HomeItem home3 = new HomeItem(R.drawable.ic_action_trim, "Trim Video",
				"select and cut video");
		HomeItem home4 = new HomeItem(R.drawable.btn_add_video, "Add Video",
				"Merge video");
		HomeItem home5 = new HomeItem(R.drawable.iconfeed, "Rate Us",
				"Rate it 5 stars!");
		// The order of these adds fixes positions 0 to 4, which the click handler below relies on.
		homeListAdapter.add(home1);
		homeListAdapter.add(home2);
		homeListAdapter.add(home3);
		homeListAdapter.add(home4);
		homeListAdapter.add(home5);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The two video-list entries share one screen and differ only in the lowercase
				// "action" extra, while the photo and video pickers receive an uppercase "ACTION"
				// extra set to "Home".
				if (position == 0) {

					Intent home = new Intent(mContext,
							ListViewSelectVideoActivity.class);
					home.putExtra("action", "addtext");
					startActivity(home);
				} else if (position == 1) {
					Intent home = new Intent(mContext,
							UserPhotosFragment.class);
					home.putExtra("ACTION", "Home");
					startActivity(home);
				} else if (position == 2) {

					Intent home = new Intent(mContext,
							ListViewSelectVideoActivity.class);
					home.putExtra("action", "cut");
					startActivity(home);
				} else if (position == 3) {
					Intent home = new Intent(mContext, UserVideosFragment.class);
					home.putExtra("ACTION", "Home");
					startActivity(home);
					
				}  else if (position == 4) {					
					// Tries the store app's URI first; if no activity handles it,
					// ActivityNotFoundException triggers the web listing instead.
					Intent goToMarket = new Intent(Intent.ACTION_VIEW)
							.setData(Uri.parse("market://details?id="
									+ mContext.getPackageName()));
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ mContext.getPackageName())));
					}
				}

			}

		});

		// If storage is not mounted, the flag stays true and the copy is attempted on a later
		// launch.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			boolean firstRun = pref.getBoolean("firstrun", true);
			if (firstRun) {
				threadCopy = new CopyDataToSdCard();
				threadCopy.execute();
				// The flag is written as soon as the task starts, without waiting for the copy to
				// finish.
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("firstrun", false);
				editor.commit();
			}
		}
		
		 interstitial = new InterstitialAd(this);
		 
		 interstitial.setAdUnitId(MY_AD_UNIT_ID);
		 adView = (AdView) findViewById(R.id.ad);

		    // One request object is reused for the first loads and every reload in the listeners
		    // below.
		    adRequest = new AdRequest.Builder()
		        .build();

		    // Start loading the ad in the background.
		    adView.loadAd(adRequest);
		    interstitial.loadAd(adRequest);
		  
		    adView.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					adView.setVisibility(View.GONE);
				}

				@Override
				public void onAdClosed() {
					// Closing the banner's ad triggers a fresh load with the same request.
					adView.loadAd(adRequest);
					
				}
		    	
		    });
		    
		    interstitial.setAdListener(new AdListener() {
		    	
		    	@Override
		    	public void onAdClosed() {
		    		// Reloading after each close keeps an interstitial ready for the next
		    		// onResume.
		    		interstitial.loadAd(adRequest);
		    		
		    	}
		    });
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

	@Override
	protected void onDestroy() {
		// The banner is destroyed before the superclass tears the activity down.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including returns from the screens started above; if the load from
		// onCreate has not finished, nothing is shown.
		displayInterstitial();
	}
	@Override
	public void onBackPressed() {
		// Cancel dismisses the dialog and finishes the activity; confirm opens the store listing
		// but leaves the activity open.
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
		.setTitleText("Like this app?")
		.setContentText("Rates it 5 stars!")
		.setCancelText("No,exit!")
		.setConfirmText("Rate!")
		.showCancelButton(true)
		.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismiss();
				finish();
			}
			
		})
		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismiss();
			
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("market://details?id="
								+ mContext.getPackageName()));
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ mContext.getPackageName())));
				}
			}
			
		})
		.show();
		
	}

	/**
	 * Runs the font copy off the UI thread, using the activity context captured in mContext.
	 */
	class CopyDataToSdCard extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			FileUtilsStatic.copyFilesToSdCard(
					mContext, FileUtilsStatic.FONT_DIR);
			return null;
		}
	}
	  /**
	   * Showing only after isLoaded returns true avoids calling show on an interstitial still
	   * loading or one whose load failed.
	   */
	  public void displayInterstitial() {
		    // If Ads are loaded, show Interstitial else show nothing.
		    if (interstitial.isLoaded()) {
		      interstitial.show();
		    }
		  }



}
