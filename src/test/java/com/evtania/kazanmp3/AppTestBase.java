package com.evtania.kazanmp3;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evtania.kazanmp3.data.Settings;
import com.evtania.kazanmp3.data.SettingsDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Lays the app's cache as ScreenActivity leaves it, and resets the Statics fields tests change. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Kept so resetStatics can restore the domain that tests overwrite with STUB_AUDIO or a
	 * loopback host.
	 */
	private static final String BASE_DOMEN = Statics.BASE_DOMEN;
	/** The audio host's files, read through file: URLs. */
	protected static final String STUB_AUDIO = "file:" + new File("stubs/audio").getAbsolutePath() + "/";

	protected Application app;

	@Before
	public void layCache() {
		app = RuntimeEnvironment.getApplication();
		// The settings file and the downloaded audio both go under this path, so it must be set
		// before saveSettings writes.
		Statics.cachePath = app.getExternalCacheDir().getAbsolutePath() + File.separator;
		// Every test starts with the guide on and Russian chosen, both in Statics.settings and on
		// disk.
		saveSettings(true, Statics.LOCAL_RU);
		// The host's media framework knows the length of every track it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void resetStatics() {
		// Runs after every test, so no domain, cache path, settings or queued buffer leaks into
		// the next test.
		Statics.BASE_DOMEN = BASE_DOMEN;
		Statics.cachePath = "";
		Statics.settings = null;
		Statics.queue.clear();
	}

	protected static void saveSettings(boolean gidEnable, String local) {
		Statics.settings = new Settings(gidEnable, local);
		new SettingsDAO(Statics.cachePath).setSettings(Statics.settings);
	}

	/** Waits, with the main looper idled, until the condition holds; fails after 20 s. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Callbacks that worker threads post to the main looper run only when it is idled, so each
		// pass idles before sleeping.
		long deadline = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Downloads every audio file from the stand-in host into the cache. */
	protected static void cacheAudio() {
		// Cached files are named by the md5 of the full URL, so a test that later reads the cache
		// keeps BASE_DOMEN at STUB_AUDIO.
		Statics.BASE_DOMEN = STUB_AUDIO;
		for (String name : Statics.melolyAr) Statics.downloadFile(Statics.BASE_DOMEN + name);
	}
}
