/*
 * Covers ScreenActivity, the first screen. It hides the top bar, saves default settings on first
 * run or loads saved ones, and downloads every file with a percentage before starting MapActivity.
 * A failed file or no network shows a toast and finishes. A full cache starts the map after two
 * seconds without downloading, and back during a download cancels it.
 */
package com.evtania.kazanmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtania.kazanmp3.data.Settings;
import com.evtania.kazanmp3.data.SettingsDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

public class ScreenActivityTest extends AppTestBase {

	@Test
	public void hidesTopBarAndSavesDefaultsOnFirstRunOrLoadsSavedSettings() {
		cacheAudio();
		// Without settings.data the launch counts as a first run and saves guide on with Russian.
		new File(Statics.cachePath, "settings.data").delete();
		ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.topbar_holder).getVisibility());
		Settings saved = new SettingsDAO(Statics.cachePath).getSettings();
		assertTrue(saved.gidEnable);
		assertEquals(Statics.LOCAL_RU, saved.local);

		saveSettings(false, Statics.LOCAL_TA);
		// Clearing Statics.settings makes the second launch read the saved file, here guide off
		// with LOCAL_TA.
		Statics.settings = null;
		Robolectric.buildActivity(ScreenActivity.class).setup();
		assertFalse(Statics.settings.gidEnable);
		assertEquals(Statics.LOCAL_TA, Statics.settings.local);
	}

	@Test
	public void downloadsEveryFileWithItsPercentageThenOpensTheMap() throws Exception {
		Statics.BASE_DOMEN = STUB_AUDIO;
		ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_holder).getVisibility());
		waitFor("the map", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Once the map has started, the text reads "100%" and the bar holds 100.
		assertEquals("100%", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
		assertTrue(Statics.checkAllAudioExists(activity));
	}

	@Test
	public void failedFileToastsAndFinishes() throws Exception {
		// A folder that does not exist makes the first download fail.
		Statics.BASE_DOMEN = STUB_AUDIO + "missing/";
		ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
		waitFor("the finish", activity::isFinishing);
		assertEquals("Ошибка загрузки аудио файлов", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noNetworkToastsAndFinishesAfterTwoSeconds() {
		Statics.BASE_DOMEN = STUB_AUDIO;
		// With no active network the toast shows at once, and the activity finishes only after
		// 2000 ms of looper time: not at 1900, yes at 2000.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
		assertEquals("Отсутствует соединение с интернетом", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.isFinishing());
		// Cached files are named by the md5 of their URL; none exists, so nothing was downloaded.
		assertFalse(new File(Statics.cachePath, Statics.md5(STUB_AUDIO + Statics.melolyAr[0])).exists());
	}

	@Test
	public void allCachedOpensTheMapAfterTwoSecondsWithoutDownloading() {
		cacheAudio();
		// The count of Statics.TAG log lines taken before launch must be unchanged after it, so a
		// full cache writes nothing under that tag.
		int logs = ShadowLog.getLogsForTag(Statics.TAG).size();
		ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.progress_holder).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(activity).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(logs, ShadowLog.getLogsForTag(Statics.TAG).size());
	}

	@Test
	public void backDuringTheDownloadCancelsItAndFinishes() throws Exception {
		// a host that takes the request and never answers it
		ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Port 0 takes any free loopback port, and BASE_DOMEN points the downloads at it over
		// HTTP.
		Statics.BASE_DOMEN = "http://" + host.getInetAddress().getHostAddress() + ":" + host.getLocalPort() + "/";
		ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
		// accept blocks until the activity's download connects, so back is pressed while a request
		// is pending.
		Socket request = host.accept();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Closing both sockets ends the pending request, and the test then waits for two
		// DOWNLOAD_EVENT_ERROR lines under FlurryLogger's name.
		request.close();
		host.close();
		waitFor("the download's end", () -> ShadowLog.getLogsForTag(FlurryLogger.class.getCanonicalName()).stream()
				.filter(log -> log.msg.contains(FlurryLogger.DOWNLOAD_EVENT_ERROR)).count() == 2);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// After a cancelled download there is neither a toast nor a started MapActivity.
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
