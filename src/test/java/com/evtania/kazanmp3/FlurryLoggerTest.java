/*
 * Checks what FlurryLogger sends, read back as log lines under the FlurryAgent tag. It covers
 * ScreenActivity's session start, one success event per downloaded file, the session end on stop,
 * and an error event when GidPlayer cannot open its track.
 */
package com.evtania.kazanmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtania.kazanmp3.player.GidPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

public class FlurryLoggerTest extends AppTestBase {

	@Test
	public void sessionsAndEventsReachTheAnalytics() throws Exception {
		Statics.BASE_DOMEN = STUB_AUDIO;
		ActivityController<ScreenActivity> screen = Robolectric.buildActivity(ScreenActivity.class).setup();
		// One line for the session start plus one per entry of melolyAr means every download has
		// reported.
		waitFor("the download", () -> analytics().size() == 1 + Statics.melolyAr.length);
		assertTrue(analytics().contains("onStartSession ScreenActivity"));
		assertTrue(analytics().contains("logEvent " + FlurryLogger.DOWNLOAD_EVENT_SUCCESS + " {url=" + STUB_AUDIO + "water_1.mp3}"));
		screen.pause().stop();
		assertEquals("onEndSession ScreenActivity", analytics().get(analytics().size() - 1));

		// The cached file is named by the md5 of the full URL under cachePath. ShadowMediaPlayer
		// throws IOException for that data source, so playGidTrack fails and logs PLAY_GID_ERROR
		// last.
		String track = Statics.cachePath + Statics.md5(Statics.BASE_DOMEN + "gid/dvorec_gid_ru.mp3");
		ShadowMediaPlayer.addException(DataSource.toDataSource(track), new IOException("unreadable"));
		GidPlayer narration = new GidPlayer();
		narration.changeLocale(Statics.LOCAL_RU);
		narration.addGidTrack("Дворец", Statics.LOCAL_RU, "gid/dvorec_gid_ru.mp3");
		narration.playGidTrack("Дворец");
		assertTrue(analytics().get(analytics().size() - 1).startsWith("logEvent " + FlurryLogger.PLAY_GID_ERROR));
	}

	/**
	 * Returns the messages under the FlurryAgent tag in logging order, so the last entry is the
	 * latest event.
	 */
	private static List<String> analytics() {
		return ShadowLog.getLogsForTag("FlurryAgent").stream().map(log -> log.msg).collect(Collectors.toList());
	}
}
