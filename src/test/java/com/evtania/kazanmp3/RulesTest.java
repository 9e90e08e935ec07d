/*
 * Checks rules below the screens: MapObject's nested region rings and guide flag, Track's state
 * changes and gain, ObjectBuilding's refusals, SettingsDAO's round trip and an unreadable file,
 * and Statics.checkNetwork's three results.
 */
package com.evtania.kazanmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtania.kazanmp3.data.Settings;
import com.evtania.kazanmp3.data.SettingsDAO;
import com.evtania.kazanmp3.mapobject.MapObject;
import com.evtania.kazanmp3.player.data.ObjectBuilding;
import com.evtania.kazanmp3.player.data.Track;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class RulesTest extends AppTestBase {

	/** Metres in a degree of latitude near the Kremlin. */
	private static final double METRES = 111_340;

	@Test
	public void checkRegionsListsTheNestedRingsAndTheGuideFlag() {
		MapObject rings = new MapObject("Кольца", 55.8, 49.1, 40, 100, 0);
		for (int region = 1; region <= 4; region++) rings.addTrack(region, "t" + region, 0.5f);
		// A region number already added is refused.
		assertThrows(IllegalArgumentException.class, () -> rings.addTrack(4, "again", 0.5f));
		rings.initializeGidRadius(35);
		// Going inward from 90 to 70, 50 and 30 m north, each step adds one more region to the
		// list, so the rings nest. 110 m is outside all of them. Only 30 m, inside the guide
		// radius of 35, sets isGid.
		assertRegions(rings, 90, false, 1);
		assertRegions(rings, 70, false, 1, 2);
		assertRegions(rings, 50, false, 1, 2, 3);
		assertRegions(rings, 30, true, 1, 2, 3, 4);
		assertRegions(rings, 110, false);
		// A guide radius of 200 still gives no guide flag at 110 m, where the point is in no
		// region.
		rings.initializeGidRadius(200);
		assertRegions(rings, 110, false);

		// With a single region of 30 m, 20 m is inside and 40 m outside.
		MapObject one = new MapObject("Одна", 55.8, 49.1, 30, 30, 0);
		one.addTrack(1, "t", 0.5f);
		assertRegions(one, 20, false, 1);
		assertRegions(one, 40, false);
	}

	@Test
	public void trackStatesAndObjectBuildingRefusals() {
		cacheAudio();
		Track track = new Track(app, "water_1.mp3", 0.5f, 1024);
		// A new track is IS_DISABLED, and stopping a disabled track leaves it disabled.
		assertEquals(Track.IS_DISABLED, track.state);
		track.stopTrack();
		assertEquals(Track.IS_DISABLED, track.state);
		track.playTrack(true);
		assertEquals(Track.IS_STARTING, track.state);
		assertTrue(track.isGidPlaying);
		track.gainK = 0.3f;
		track.stopTrack();
		assertEquals(Track.IS_STOPPING, track.state);
		// Starting again from IS_STOPPING keeps the current gainK of 0.3.
		track.playTrack(false);
		assertEquals(Track.IS_STARTING, track.state);
		assertEquals(0.3f, track.gainK, 0f);
		// Disabling resets gainK to the 0.5 given to the constructor, and a later start from
		// disabled begins at gain 0.
		track.disableTrack();
		assertEquals(Track.IS_DISABLED, track.state);
		assertEquals(0.5f, track.gainK, 0f);
		track.playTrack(false);
		assertEquals(0f, track.gainK, 0f);
		// A file not in the cache is refused when the Track is built.
		assertThrows(IllegalArgumentException.class, () -> new Track(app, "missing.mp3", 0.5f, 1024));

		ObjectBuilding building = new ObjectBuilding(app, 1024);
		building.addTrack(1, "water_1.mp3", 0.5f);
		// Refused: a second track on region 1, a negative gain, a missing file, and play, stop or
		// disable of region 2, which was never added.
		assertThrows(IllegalArgumentException.class, () -> building.addTrack(1, "beards_1.mp3", 0.5f));
		assertThrows(IllegalArgumentException.class, () -> building.addTrack(2, "beards_1.mp3", -0.1f));
		assertThrows(IllegalArgumentException.class, () -> building.addTrack(2, "missing.mp3", 0.5f));
		assertThrows(IllegalArgumentException.class, () -> building.playRegion(2, false));
		assertThrows(IllegalArgumentException.class, () -> building.stopRegion(2));
		assertThrows(IllegalArgumentException.class, () -> building.disableRegion(2));
	}

	@Test
	public void settingsRoundTripAndAnUnreadableFile() throws Exception {
		SettingsDAO dao = new SettingsDAO(Statics.cachePath);
		dao.setSettings(new Settings(false, Statics.LOCAL_EN));
		Settings read = dao.getSettings();
		assertFalse(read.gidEnable);
		assertEquals(Statics.LOCAL_EN, read.local);
		// Overwriting settings.data with other bytes makes getSettings return null rather than
		// throw.
		Files.write(new File(Statics.cachePath, "settings.data").toPath(), "not settings".getBytes());
		assertNull(dao.getSettings());
	}

	@Test
	public void checkNetworkTellsOfflineMobileOnlyAndOtherwise() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default connectivity gives 2, adding a connected Wi-Fi network gives 1,
		// and no active network gives -1.
		assertEquals(2, Statics.checkNetwork(app));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, Statics.checkNetwork(app));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(-1, Statics.checkNetwork(app));
	}

	/**
	 * Moves the point metresNorth north of the object's centre at the same longitude, then checks
	 * the region list in order and the guide flag.
	 */
	private static void assertRegions(MapObject object, double metresNorth, boolean gid, Integer... regions) {
		MapObject.CheckRegions result = object.checkRegions(object.lat + metresNorth / METRES, object.lon);
		assertEquals(Arrays.asList(regions), result.regionsList);
		assertEquals(gid, result.isGid);
	}
}
