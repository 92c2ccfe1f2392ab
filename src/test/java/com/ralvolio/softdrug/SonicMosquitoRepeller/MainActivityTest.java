/*
 * Drives MainActivity under Robolectric by pressing its eight tone buttons, then checks the
 * looping tone player, the button and background images, and the interstitial ads. launch() runs
 * before each test: it installs the fake media info and the descriptor-to-source mapping that
 * assertPlays depends on, then takes the activity through setup. The helpers read the activity's
 * own fields, and reach the private ad fields by reflection. Ad loads finish only when the main
 * looper runs, so tests idle it to see them complete.
 */
package com.ralvolio.softdrug.SonicMosquitoRepeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * assertPressed walks all of these and expects exactly one to show the play image.
	 */
	private static final int[] BUTTONS = {R.id.eight, R.id.ten, R.id.twelve, R.id.fourteen,
			R.id.sixteen, R.id.eighteen, R.id.twenty, R.id.twentytwo};

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * Every source reports a 1000 ms length and no preparation delay, so the player can start at
	 * once.
	 */
	@Before
	public void launch() {
		// Robolectric's player stands in for the decoder; an asset clip is told apart by its
		// offset in the packed assets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// setup() runs the activity through create, start and resume, so buttons can be clicked
		// straight away.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Images are compared by the drawable resource id a background was inflated from, not by
	 * pixels.
	 */
	private int imageOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private void press(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Only the pressed button shows play and all others show stop; for example, pressed =
	 * twentytwo gives play on twentytwo alone.
	 */
	private void assertPressed(int pressed, int background) {
		assertEquals(background, imageOf(activity.background));
		for (int id : BUTTONS) {
			assertEquals(id == pressed ? R.drawable.play : R.drawable.stop, imageOf(activity.findViewById(id)));
		}
	}

	/**
	 * For example, tone 14 opens 14.mp3 and expects the source "asset@" plus that clip's start
	 * offset, the same string the transform in launch() builds.
	 */
	private void assertPlays(int tone) throws Exception {
		assertEquals(tone, activity.toplay);
		assertTrue(activity.mplayer.isPlaying());
		assertTrue(activity.mplayer.isLooping());
		try (AssetFileDescriptor clip = activity.getAssets().openFd(tone + ".mp3")) {
			assertEquals(DataSource.toDataSource("asset@" + clip.getStartOffset()),
					shadowOf(activity.mplayer).getDataSource());
		}
	}

	/**
	 * The field is read by name, so renaming it breaks this at run time, not at compile time.
	 */
	private InterstitialAd ad(String field) {
		return ReflectionHelpers.getField(activity, field);
	}

	@Test
	public void launchShowsTitleBackgroundsButtonsAndBanner() {
		assertEquals("Sonic Mosquito Repeller", activity.actbar.getTitle());
		assertEquals(R.drawable.normal_background, imageOf(activity.background));
		assertEquals(R.drawable.play, imageOf(activity.findViewById(R.id.eight)));
		for (int id : BUTTONS) {
			assertNotNull(activity.findViewById(id));
		}
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void pressWhileSilentPlaysThatToneLooping() throws Exception {
		press(R.id.fourteen);
		assertPlays(14);
		assertPressed(R.id.fourteen, R.drawable.active_background);
		// A second press on the playing tone stops it, so the next press starts a new tone rather
		// than only stopping one.
		press(R.id.fourteen);
		press(R.id.twentytwo);
		assertPlays(22);
		assertPressed(R.id.twentytwo, R.drawable.active_background);
	}

	@Test
	public void pressWhilePlayingOnlyStops() throws Exception {
		press(R.id.ten);
		// While ten plays, pressing eighteen only stops playback: toplay stays 10 and the
		// background reverts.
		press(R.id.eighteen);
		assertFalse(activity.mplayer.isPlaying());
		assertEquals(State.STOPPED, shadowOf(activity.mplayer).getState());
		assertEquals(10, activity.toplay);
		assertPressed(R.id.eighteen, R.drawable.normal_background);
		press(R.id.eighteen);
		assertPlays(18);
	}

	@Test
	public void backStopsToneShowsOnlyALoadedAdAndFinishes() {
		InterstitialAd shown = ad("interstitialAdBackPress");
		assertTrue(shown.isLoaded());
		press(R.id.sixteen);
		// With a loaded ad, back uses it up and puts a new, still-loading ad in the field,
		// releases the player and finishes.
		activity.onBackPressed();
		assertEquals(State.END, shadowOf(activity.mplayer).getState());
		assertFalse(shown.isLoaded());
		InterstitialAd fresh = ad("interstitialAdBackPress");
		assertNotSame(shown, fresh);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fresh.isLoaded());
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();

		// create() alone never builds the back-press ad, so back finishes without showing one.
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		activity.onBackPressed();
		assertNull(ad("interstitialAdBackPress"));
		assertTrue(activity.isFinishing());
		controller.destroy();
		assertEquals(State.END, shadowOf(activity.mplayer).getState());
	}

	@Test
	public void firstInterstitialIsShownOnLoadThenBackPressAdIsBuilt() {
		activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertNull(ad("interstitialAdBackPress"));
		// One idle completes the first ad's load, which uses that ad up and builds the back-press
		// ad, whose load also completes in the same idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ad("interstitialAd").isLoaded());
		assertTrue(ad("interstitialAdBackPress").isLoaded());
	}

	@Test
	public void pausemediaPausesAndChangemediaResets() {
		press(R.id.twenty);
		activity.pausemedia();
		assertEquals(State.PAUSED, shadowOf(activity.mplayer).getState());
		activity.changemedia();
		assertEquals(State.IDLE, shadowOf(activity.mplayer).getState());
	}

	@Test
	public void adLifecycleSurvivesPauseResumeAndRecreate() throws Exception {
		// recreate() makes a new activity instance, so the field must be fetched again before
		// pressing.
		controller.pause().resume().recreate();
		activity = controller.get();
		press(R.id.twelve);
		assertPlays(12);
	}
}
