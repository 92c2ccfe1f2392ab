/*
 * Runs a single screen where eight buttons each toggle looped playback of one MP3 from the app's
 * assets, while also driving two ad libraries. Every button handler shares the one MediaPlayer in
 * mplayer. If it is playing, a click stops it; otherwise changemedia clears it, toplay is set and
 * playfromAssets loads and loops the matching file. After either branch, the clicked button shows
 * the play drawable, the other seven show stop, and the background switches between normal and
 * active. The StartApp ad object receives the activity's lifecycle callbacks, and a loaded
 * interstitial triggers loading of a second one that is shown on back press.
 */
package com.ralvolio.softdrug.SonicMosquitoRepeller;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Window;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;

public class MainActivity extends SherlockActivity {
	/**
	 * Created with the activity instance at field-initialization time, before onCreate runs; the
	 * lifecycle overrides below forward save, restore, resume, pause and back-press events to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	MediaPlayer mplayer;
	/**
	 * Number used to build the asset file name in playfromAssets, for example 12 gives "12.mp3";
	 * each button sets it just before playback starts.
	 */
	int toplay=8;
	/**
	 * First interstitial, loaded in onCreate; its listener shows it as soon as it has loaded.
	 */
	private InterstitialAd interstitialAd;
	ActionBar actbar;
	RelativeLayout background;
	/**
	 * Stays null until the first interstitial's onAdLoaded runs; onBackPressed shows it only when
	 * non-null and loaded, then replaces it with a fresh request.
	 */
	private InterstitialAd interstitialAdBackPress;
	private AdView mAdView;
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		startAppAd.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		startAppAd.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		startAppAd.onPause();

	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources when the activity is torn down; mplayer is assigned
		// in onCreate, so a player exists by the time this runs.
		mplayer.release();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this comes ahead
		// of the layout call.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
			
		// Initializes the StartApp SDK before the slider and ad load calls that follow depend on
		// it.
		StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		StartAppAd.showSlider(this);
		startAppAd.loadAd();
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		// The listener is attached after loadAd is issued; its only reaction is in onAdLoaded.
		interstitialAd.setAdListener(new InterstitialAdListener());

		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		actbar = getSupportActionBar();
		actbar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.title));
		actbar.setTitle("Sonic Mosquito Repeller");
		// One player reused by all eight buttons; playfromAssets resets it before each new data
		// source.
		mplayer = new MediaPlayer();
		background = (RelativeLayout) findViewById(R.id.background);
		background.setBackgroundResource(R.drawable.normal_background);
		
		final Button eight = (Button) findViewById(R.id.eight);
		final Button ten = (Button) findViewById(R.id.ten);
		final Button twelve = (Button) findViewById(R.id.twelve);
		final Button fourteen = (Button) findViewById(R.id.fourteen); 
		final Button sixteen = (Button) findViewById(R.id.sixteen);
		final Button eighteen = (Button) findViewById(R.id.eighteen);
		final Button twenty = (Button) findViewById(R.id.twenty);
		final Button twentytwo = (Button) findViewById(R.id.twentytwo);
		
		// Initial state marks the first button, matching toplay's initial value of 8, though
		// nothing plays until a click.
		eight.setBackgroundResource(R.drawable.play);
		
		// Toggle handler: while idle, a click plays 8.mp3 in a loop and sets the active
		// background; while anything plays, it stops playback. Either way this button gets the
		// play drawable and the other seven stop.
		eight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isPlaying is true for any button's track, so pressing a different button while
				// one plays stops it rather than switching; a second click then starts the new
				// track.
				if (mplayer.isPlaying()){
					mplayer.stop();
					background.setBackgroundResource(R.drawable.normal_background);
				}
				else {
					// Stops and resets the player back to the idle state so a new data source can
					// be set.
					changemedia();
					// Must be assigned before playfromAssets, which reads it to choose the file.
					toplay=8;
					playfromAssets();
					background.setBackgroundResource(R.drawable.active_background);
				}
				eight.setBackgroundResource(R.drawable.play);
				ten.setBackgroundResource(R.drawable.stop);
				twelve.setBackgroundResource(R.drawable.stop);
				fourteen.setBackgroundResource(R.drawable.stop); 
				sixteen.setBackgroundResource(R.drawable.stop);
				eighteen.setBackgroundResource(R.drawable.stop);
				twenty.setBackgroundResource(R.drawable.stop);
				twentytwo.setBackgroundResource(R.drawable.stop);
			}
		});
		
		// Same toggle as the first button, with toplay 10 and this button marked as play.
		ten.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mplayer.isPlaying()){
					mplayer.stop();
					background.setBackgroundResource(R.drawable.normal_background);
				}
				else {
					changemedia();
					toplay=10;
					playfromAssets();
					background.setBackgroundResource(R.drawable.active_background);
				}
				eight.setBackgroundResource(R.drawable.stop);
				ten.setBackgroundResource(R.drawable.play);
				twelve.setBackgroundResource(R.drawable.stop);
				fourteen.setBackgroundResource(R.drawable.stop); 
				sixteen.setBackgroundResource(R.drawable.stop);
				eighteen.setBackgroundResource(R.drawable.stop);
				twenty.setBackgroundResource(R.drawable.stop);
				twentytwo.setBackgroundResource(R.drawable.stop);
			}
		});
		
		// Same toggle, with toplay 12.
		twelve.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mplayer.isPlaying()){
					mplayer.stop();
					background.setBackgroundResource(R.drawable.normal_background);
				}
				else {
					changemedia();
					toplay=12;
					playfromAssets();
					background.setBackgroundResource(R.drawable.active_background);
				}
				eight.setBackgroundResource(R.drawable.stop);
				ten.setBackgroundResource(R.drawable.stop);
				twelve.setBackgroundResource(R.drawable.play);
				fourteen.setBackgroundResource(R.drawable.stop); 
				sixteen.setBackgroundResource(R.drawable.stop);
				eighteen.setBackgroundResource(R.drawable.stop);
				twenty.setBackgroundResource(R.drawable.stop);
				twentytwo.setBackgroundResource(R.drawable.stop);
			}
		});
		
		// Same toggle, with toplay 14.
		fourteen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mplayer.isPlaying()){
					mplayer.stop();
					background.setBackgroundResource(R.drawable.normal_background);
				}
				else {
					changemedia();
					toplay=14;
					playfromAssets();
				background.setBackgroundResource(R.drawable.active_background);
				}
				eight.setBackgroundResource(R.drawable.stop);
				ten.setBackgroundResource(R.drawable.stop);
				twelve.setBackgroundResource(R.drawable.stop);
				fourteen.setBackgroundResource(R.drawable.play); 
				sixteen.setBackgroundResource(R.drawable.stop);
				eighteen.setBackgroundResource(R.drawable.stop);
				twenty.setBackgroundResource(R.drawable.stop);
				twentytwo.setBackgroundResource(R.drawable.stop);
			}
		});
		
		// Same toggle, with toplay 16.
		sixteen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mplayer.isPlaying()){
					mplayer.stop();
					background.setBackgroundResource(R.drawable.normal_background);
				}
				else {
					changemedia();
					toplay=16;
					playfromAssets();
					background.setBackgroundResource(R.drawable.active_background);
				}
				eight.setBackgroundResource(R.drawable.stop);
				ten.setBackgroundResource(R.drawable.stop);
				twelve.setBackgroundResource(R.drawable.stop);
				fourteen.setBackgroundResource(R.drawable.stop); 
				sixteen.setBackgroundResource(R.drawable.play);
				eighteen.setBackgroundResource(R.drawable.stop);
				twenty.setBackgroundResource(R.drawable.stop);
				twentytwo.setBackgroundResource(R.drawable.stop);
			}
		});	
		
		// Same toggle, with toplay 18.
		eighteen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mplayer.isPlaying()){
					mplayer.stop();
					background.setBackgroundResource(R.drawable.normal_background);
				}
				else {
					changemedia();
					toplay=18;
					playfromAssets();
					background.setBackgroundResource(R.drawable.active_background);
				}
				eight.setBackgroundResource(R.drawable.stop);
				ten.setBackgroundResource(R.drawable.stop);
				twelve.setBackgroundResource(R.drawable.stop);
				fourteen.setBackgroundResource(R.drawable.stop); 
				sixteen.setBackgroundResource(R.drawable.stop);
				eighteen.setBackgroundResource(R.drawable.play);
				twenty.setBackgroundResource(R.drawable.stop);
				twentytwo.setBackgroundResource(R.drawable.stop);
			}
		});
		
		// Same toggle, with toplay 20.
		twenty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mplayer.isPlaying()){
					mplayer.stop();
					background.setBackgroundResource(R.drawable.normal_background);
				}
				else {
					changemedia();
					toplay=20;
					playfromAssets();
					background.setBackgroundResource(R.drawable.active_background);
				}
				eight.setBackgroundResource(R.drawable.stop);
				ten.setBackgroundResource(R.drawable.stop);
				twelve.setBackgroundResource(R.drawable.stop);
				fourteen.setBackgroundResource(R.drawable.stop); 
				sixteen.setBackgroundResource(R.drawable.stop);
				eighteen.setBackgroundResource(R.drawable.stop);
				twenty.setBackgroundResource(R.drawable.play);
				twentytwo.setBackgroundResource(R.drawable.stop);
			}
		});
		
		// Same toggle, with toplay 22.
		twentytwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mplayer.isPlaying()){
					mplayer.stop();
					background.setBackgroundResource(R.drawable.normal_background);
				}
				else {
					changemedia();
					toplay=22;
					playfromAssets();
					background.setBackgroundResource(R.drawable.active_background);
				}
				eight.setBackgroundResource(R.drawable.stop);
				ten.setBackgroundResource(R.drawable.stop);
				twelve.setBackgroundResource(R.drawable.stop);
				fourteen.setBackgroundResource(R.drawable.stop); 
				sixteen.setBackgroundResource(R.drawable.stop);
				eighteen.setBackgroundResource(R.drawable.stop);
				twenty.setBackgroundResource(R.drawable.stop);
				twentytwo.setBackgroundResource(R.drawable.play);
			}
		});
	}
	/**
	 * Returns true only when an active network exists and reports itself connected; with no active
	 * network, getActiveNetworkInfo gives null and the result is false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
					= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onBackPressed() {
		// A playing player is stopped and released here; onDestroy releases it in every case.
		// Once released, it cannot be used again for playback.
		if(mplayer.isPlaying() )
		{
			mplayer.stop();
			mplayer.release(); 
		}
		// Back presses reach StartApp first, then the interstitial check, and only then
		// super.onBackPressed, which finishes the activity.
		startAppAd.onBackPressed();
		if (interstitialAdBackPress != null && interstitialAdBackPress.isLoaded()) {
			interstitialAdBackPress.show();
			// After showing, the field is replaced with a new interstitial that is loaded
			// immediately, so a later back press has its own ad.
			interstitialAdBackPress = new InterstitialAd(this);
			interstitialAdBackPress.setAdUnitId(getResources().getString(R.string.ad_unit_id));
			interstitialAdBackPress.loadAd(new AdRequest.Builder().build());

		}
		super.onBackPressed();		
	}	

	/**
	 * Stopping then resetting returns the player to the idle state in which setDataSource is
	 * allowed; the null check skips this if no player exists.
	 */
	public void changemedia()
	{
		if (mplayer!=null)
		{
			mplayer.stop();
			mplayer.reset();
		}
	}
	/**
	 * Pauses only when the player is currently playing; otherwise the player is left as it is.
	 */
	public void pausemedia ()
	{
		super.onPause();
		if (mplayer.isPlaying())
		{
			mplayer.pause();	
		}	
	}		
	/**
	 * Loads "<toplay>.mp3" from the app's assets through a file descriptor with offset and length,
	 * then prepares synchronously, starts and loops. Any exception, such as no asset for the
	 * current toplay, is caught and ignored, leaving the player unstarted.
	 */
	public void playfromAssets(){
		try{
			// Resetting first makes setDataSource valid whatever state the player was left in by a
			// previous track.
			mplayer.reset();
			AssetFileDescriptor afd = getAssets().openFd(
					toplay+".mp3");
			// set media source

			mplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			// closing the file
			afd.close();	
			// prepare blocks until the source is ready, and start is only valid after it.
			mplayer.prepare();
			mplayer.start();
			// Looping is enabled once playback has begun, so the track repeats until a button
			// click stops it.
			mplayer.setLooping(true);
		}
		catch (Exception e)
		{

		}	
	}

	/**
	 * Shows the first interstitial as soon as it loads, then creates and loads the back-press
	 * interstitial, so interstitialAdBackPress becomes non-null only after this callback has run.
	 */
	private class InterstitialAdListener extends AdListener {

		@Override
		public void onAdLoaded() {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
				interstitialAdBackPress = new InterstitialAd(MainActivity.this);
				interstitialAdBackPress.setAdUnitId(getResources().getString(R.string.ad_unit_id));
				interstitialAdBackPress.loadAd(new AdRequest.Builder().build());
			}
		}
	}
}
