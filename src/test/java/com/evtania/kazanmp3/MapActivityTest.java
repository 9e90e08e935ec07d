/*
 * Opens MapActivity with every audio file cached and records each MediaPlayer the app creates,
 * then feeds GPS fixes through the shadow LocationManager. The tests check the markers and camera,
 * and that the play button and phone-state broadcasts pause and resume mixer and narration
 * together. They also check mixed loudness inside and outside a landmark's regions, and which
 * narration plays by guide radius, language and guide switch. Mixed output is read from
 * Statics.queue, and narrations by creation index.
 */
package com.evtania.kazanmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.evtania.kazanmp3.player.CustomPlayer;
import com.evtania.kazanmp3.player.data.BufHolder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MapActivityTest extends AppTestBase {

	private ActivityController<MapActivity> controller;
	private MapActivity activity;
	/**
	 * Every MediaPlayer created during a test, in order; the tests treat each one as a narration,
	 * index 0 being the first.
	 */
	private final List<MediaPlayer> narrations = new ArrayList<>();

	@Before
	public void openMap() {
		cacheAudio();
		// The create listener is set before setup so that no player created during launch is
		// missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> narrations.add(player));
		controller = Robolectric.buildActivity(MapActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void closeMap() {
		// Runs each activity through pause, stop and destroy, so none outlives its test.
		controller.pause().stop().destroy();
	}

	@Test
	public void showsElevenMarkersCentredAndAudiogidOpensSettings() {
		GoogleMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
		List<MarkerOptions> markers = map.getMarkers();
		// The first marker's title and latitude fix the marker order, and its icon bitmap is 50 px
		// wide.
		assertEquals(11, markers.size());
		assertEquals("Спасская башня", markers.get(0).getTitle());
		assertEquals(55.796566, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(50, markers.get(0).getIcon().bitmap.getWidth());
		// The camera target is the midpoint of two coordinate pairs: latitude (55.796566 +
		// 55.801256) / 2 = 55.798911, longitude (49.104017 + 49.108108) / 2 = 49.1060625, at zoom
		// 16.
		assertEquals((55.796566 + 55.801256) / 2, map.getCamera().target.latitude, 1e-9);
		assertEquals((49.104017 + 49.108108) / 2, map.getCamera().target.longitude, 1e-9);
		assertEquals(16f, map.getCamera().zoom, 0f);

		// On this screen the top bar's edit button starts SettingsActivity.
		activity.findViewById(R.id.topbar_edit_btn).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playButtonPausesAndResumesMixerAndNarration() throws Exception {
		CustomPlayer player = ReflectionHelpers.getField(activity, "player");
		ImageView button = (ImageView) activity.findViewById(R.id.play_btn);
		assertFalse(player.isPaused());
		assertEquals(R.drawable.pause_button, shadowOf(button.getDrawable()).getCreatedFromResId());
		// This fix lies inside the guide radius of the landmark whose narration is
		// gid/kul_shrif_gid_*.mp3, as the narration test shows.
		fix(55.79835, 49.10514);
		waitFor("narration", () -> narrations.size() == 1 && state(0) == ShadowMediaPlayer.State.STARTED);
		Thread.sleep(100); // the fix's thread files the started narration under its landmark

		// One click pauses both the mixer and narration 0 and switches the icon to play_button.
		button.performClick();
		assertTrue(player.isPaused());
		assertEquals(ShadowMediaPlayer.State.PAUSED, state(0));
		assertEquals(R.drawable.play_button, shadowOf(button.getDrawable()).getCreatedFromResId());
		// a mixer pass waiting on a full queue still hands on its buffer
		for (int i = 0; i < 2; i++) {
			Thread.sleep(100);
			Statics.queue.clear();
		}
		// After two clears have drained what was in flight, 300 ms with an empty queue shows the
		// paused mixer adds nothing.
		Thread.sleep(300);
		assertTrue(Statics.queue.isEmpty());

		// A second click resumes both, restores pause_button, and buffers appear again.
		button.performClick();
		assertFalse(player.isPaused());
		assertEquals(ShadowMediaPlayer.State.STARTED, state(0));
		assertEquals(R.drawable.pause_button, shadowOf(button.getDrawable()).getCreatedFromResId());
		waitFor("the mix going on", () -> !Statics.queue.isEmpty());
	}

	@Test
	public void regionsOfTheFixAreMixedAndSilentOutside() throws Exception {
		// This fix uses the first marker's latitude; the wait is for any buffer with a sample
		// louder than 1000.
		fix(55.796566, 49.108108);
		waitFor("sound inside the Spasskaya tower's regions", () -> peak() > 1000);
		// inside its guide radius each of the three tracks is held near 0.2 of full scale
		for (int i = 0; i < 20; i++) {
			waitFor("a buffer", () -> !Statics.queue.isEmpty());
			// The bound is 0.2 × 0.55 × 3 × 32768 ≈ 10813, so over twenty buffers no sample may
			// reach it.
			assertTrue(peak() < 0.2 * 0.55 * 3 * 32768);
		}
		// Outside every region the wait needs a queued buffer whose loudest sample is 0, since an
		// empty queue gives -1.
		fix(55.7, 49.0);
		waitFor("silence outside every region", () -> peak() == 0);
	}

	@Test
	public void narrationFollowsGuideRadiusLanguageAndGuideSwitch() throws Exception {
		fix(55.79835, 49.10514);
		// Russian comes from the settings saved in AppTestBase, and the narration plays looped.
		waitFor("the Russian narration", () -> playing("gid/kul_shrif_gid_ru.mp3"));
		assertTrue(narrations.get(0).isLooping());
		fix(55.7, 49.0);
		// Leaving the radius takes the player to END rather than pausing it, so a return creates a
		// new player.
		waitFor("the narration stopped on leaving", () -> state(0) == ShadowMediaPlayer.State.END);

		fix(55.79835, 49.10514);
		waitFor("the narration again", () -> narrations.size() == 2);
		// The English settings broadcast ends narration 1 at once; the English track only starts
		// on the next fix.
		settingsBroadcast(true, Statics.LOCAL_EN);
		assertEquals(ShadowMediaPlayer.State.END, state(1));
		fix(55.79835, 49.10514);
		waitFor("the English narration", () -> playing("gid/kul_shrif_gid_en.mp3"));

		// Turning the guide off ends narration 2. A fix inside the radius afterwards creates no
		// fourth player within 300 ms.
		settingsBroadcast(false, Statics.LOCAL_EN);
		assertEquals(ShadowMediaPlayer.State.END, state(2));
		fix(55.79835, 49.10514);
		Thread.sleep(300);
		assertEquals(3, narrations.size());
	}

	@Test
	public void ringingPausesTheMixAndNarrationUntilIdle() throws Exception {
		CustomPlayer player = ReflectionHelpers.getField(activity, "player");
		ImageView button = (ImageView) activity.findViewById(R.id.play_btn);
		fix(55.79835, 49.10514);
		waitFor("narration", () -> narrations.size() == 1 && state(0) == ShadowMediaPlayer.State.STARTED);
		Thread.sleep(100); // the fix's thread files the started narration under its landmark
		// RINGING pauses mixer and narration, OFFHOOK keeps them paused, and only IDLE resumes
		// both and brings back pause_button.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(player.isPaused());
		assertEquals(ShadowMediaPlayer.State.PAUSED, state(0));
		assertEquals(R.drawable.play_button, shadowOf(button.getDrawable()).getCreatedFromResId());
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertTrue(player.isPaused());
		assertEquals(ShadowMediaPlayer.State.PAUSED, state(0));
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(player.isPaused());
		assertEquals(ShadowMediaPlayer.State.STARTED, state(0));
		assertEquals(R.drawable.pause_button, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Advances the main looper by 3 s, posts a GPS location stamped with the current wall time and
	 * elapsed realtime, then idles so the activity's listener runs.
	 */
	private void fix(double lat, double lon) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The loudest sample of the next mixed buffer, or -1 when none is queued. */
	private static int peak() {
		// Polling removes the buffer, so each call consumes one, and a zero-size buffer counts as
		// none.
		BufHolder buf = (BufHolder) Statics.queue.poll();
		if (buf == null || buf.size == 0) return -1;
		int peak = 0;
		for (int i = 0; i < buf.size; i++) peak = Math.max(peak, Math.abs(buf.buf[i]));
		return peak;
	}

	/**
	 * True only when the newest player is STARTED on the cached file for this track, named by the
	 * md5 of BASE_DOMEN plus the path.
	 */
	private boolean playing(String track) {
		ShadowMediaPlayer last = narrations.isEmpty() ? null : shadowOf(narrations.get(narrations.size() - 1));
		return last != null && last.getState() == ShadowMediaPlayer.State.STARTED && last.getDataSource()
				.equals(DataSource.toDataSource(Statics.cachePath + Statics.md5(Statics.BASE_DOMEN + track)));
	}

	private ShadowMediaPlayer.State state(int narration) {
		return shadowOf(narrations.get(narration)).getState();
	}

	/**
	 * Saves the settings to file and to Statics.settings, then sends BROADCAST_ACTION and idles so
	 * receivers have run before the caller asserts.
	 */
	private void settingsBroadcast(boolean gidEnable, String local) {
		saveSettings(gidEnable, local);
		app.sendBroadcast(new Intent(Statics.BROADCAST_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends the phone-state broadcast with the given state extra and idles so the activity has
	 * reacted before the assertions.
	 */
	private void phoneState(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
