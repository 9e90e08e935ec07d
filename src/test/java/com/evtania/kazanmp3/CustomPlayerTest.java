/*
 * Tests CustomPlayer, which mixes the tracks of objects' regions into buffers put on
 * Statics.queue. One test covers per-object play, stop and disable with their
 * IllegalArgumentException refusals. Another starts, pauses, resumes and stops the mixer thread.
 * The third checks that summing many full-gain tracks clips rather than wraps. Each test calls
 * cacheAudio first, so the named mp3 files exist in the cache before any track is built.
 */
package com.evtania.kazanmp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evtania.kazanmp3.player.CustomPlayer;
import com.evtania.kazanmp3.player.data.BufHolder;
import com.evtania.kazanmp3.player.data.ObjectBuilding;
import com.evtania.kazanmp3.player.data.Track;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CustomPlayerTest extends AppTestBase {

	@Test
	public void mixerControlsAndTheirRefusals() {
		cacheAudio();
		CustomPlayer player = new CustomPlayer(app, 5.0f);
		player.addObject("Вода");
		// Expected refusals: adding an object a second time, a region on an unknown object, an
		// empty file name and a gain above 1.
		assertThrows(IllegalArgumentException.class, () -> player.addObject("Вода"));
		assertThrows(IllegalArgumentException.class, () -> player.addObjectRegion("Птицы", 1, "beards_1.mp3", 0.5f));
		assertThrows(IllegalArgumentException.class, () -> player.addObjectRegion("Вода", 1, "", 0.5f));
		assertThrows(IllegalArgumentException.class, () -> player.addObjectRegion("Вода", 1, "water_1.mp3", 1.5f));
		player.addObjectRegion("Вода", 1, "water_1.mp3", 0.5f);
		player.addObjectRegion("Вода", 2, "beards_1.mp3", 0.4f);
		// objectList is private and is read by reflection to see the Track of each region.
		Map<String, ObjectBuilding> objects = ReflectionHelpers.getField(player, "objectList");
		Collection<Track> tracks = objects.get("Вода").getMusicList().values();

		// Playing sets each track to IS_STARTING with isGidPlaying false. Stopping moves them to
		// IS_STOPPING. Disabling gives IS_DISABLED with gainK set back to gainLimmiter.
		player.playObjectAllTracks("Вода");
		for (Track track : tracks) {
			assertEquals(Track.IS_STARTING, track.state);
			assertFalse(track.isGidPlaying);
		}
		player.stopObjectAllTracks("Вода");
		for (Track track : tracks) assertEquals(Track.IS_STOPPING, track.state);
		player.disableObjectAllTracks("Вода");
		for (Track track : tracks) {
			assertEquals(Track.IS_DISABLED, track.state);
			assertEquals(track.gainLimmiter, track.gainK, 0f);
		}
		assertThrows(IllegalArgumentException.class, () -> player.playObjectAllTracks("Птицы"));
		assertThrows(IllegalArgumentException.class, () -> player.stopObjectAllTracks("Птицы"));
		assertThrows(IllegalArgumentException.class, () -> player.disableObjectAllTracks("Птицы"));
		// Region 3 was never added to the known object, so playing it is refused just as an
		// unknown object is.
		assertThrows(IllegalArgumentException.class, () -> player.playObjectRegion("Вода", 3, false));
		assertThrows(IllegalArgumentException.class, () -> player.stopObjectRegion("Птицы", 1));

		// The first array comes first, then each list entry in order, and an empty entry adds
		// nothing: {1} + {2,3} + {} + {4} gives {1,2,3,4}.
		assertArrayEquals(new short[] {1, 2, 3, 4},
				CustomPlayer.concatAll(new short[] {1}, List.of(new short[] {2, 3}, new short[0], new short[] {4})));
	}

	@Test
	public void mixerStartedPausedResumesAndStops() throws Exception {
		cacheAudio();
		CustomPlayer player = new CustomPlayer(app, 5.0f);
		player.startPlay();
		// The half-second sleeps let the thread run while still paused and again after pausing.
		// The only buffer the test needs is one after setPause(false).
		Thread.sleep(500);
		player.setPause(false);
		waitFor("the mix", () -> !Statics.queue.isEmpty());
		player.setPause(true);
		Thread.sleep(500);
		player.stop();
		// playerThread is private. After stop, the thread must have ended within one second of
		// join.
		Thread mixer = ReflectionHelpers.getField(player, "playerThread");
		mixer.join(1000);
		assertFalse(mixer.isAlive());
	}

	@Test
	public void loudMixClipsInsteadOfWrapping() throws Exception {
		cacheAudio();
		CustomPlayer player = new CustomPlayer(app, 0.5f);
		// Six objects, each with one water_1.mp3 region at gain 1, all play the same track at
		// once, so the summed samples exceed the signed 16-bit range.
		for (int i = 0; i < 6; i++) {
			player.addObject("Вода " + i);
			player.addObjectRegion("Вода " + i, 1, "water_1.mp3", 1f);
			player.playObjectAllTracks("Вода " + i);
		}
		player.startPlay();
		player.setPause(false);
		// the first 32 frames, before the track loops: a wrapped sample jumps by more than half scale
		for (int n = 0; n < 4; n++) {
			waitFor("the mix", () -> !Statics.queue.isEmpty());
			BufHolder buf = (BufHolder) Statics.queue.poll();
			// The limit 16384 is half of 32768. Each sample is compared with the one two places
			// earlier, so a clipped peak held near ±32767 passes, while a sum that wrapped to the
			// opposite sign fails.
			for (int i = 2; i < buf.size; i++) assertTrue(Math.abs(buf.buf[i] - buf.buf[i - 2]) < 16384);
		}
		player.stop();
	}
}
