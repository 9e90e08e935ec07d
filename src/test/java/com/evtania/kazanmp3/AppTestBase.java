package com.evtania.kazanmp3;

import android.app.Application;

import com.evtania.kazanmp3.data.Settings;
import com.evtania.kazanmp3.data.SettingsDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Lays the app's cache as ScreenActivity leaves it, and resets the Statics fields tests change. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static final String BASE_DOMEN = Statics.BASE_DOMEN;
	/** The audio host's files, read through file: URLs. */
	protected static final String STUB_AUDIO = "file:" + new File("stubs/audio").getAbsolutePath() + "/";

	protected Application app;

	@Before
	public void layCache() {
		app = RuntimeEnvironment.getApplication();
		Statics.cachePath = app.getExternalCacheDir().getAbsolutePath() + File.separator;
		saveSettings(true, Statics.LOCAL_RU);
	}

	@After
	public void resetStatics() {
		Statics.BASE_DOMEN = BASE_DOMEN;
		Statics.cachePath = "";
		Statics.settings = null;
		Statics.queue.clear();
	}

	protected static void saveSettings(boolean gidEnable, String local) {
		Statics.settings = new Settings(gidEnable, local);
		new SettingsDAO(Statics.cachePath).setSettings(Statics.settings);
	}

	/** Downloads every audio file from the stand-in host into the cache. */
	protected static void cacheAudio() {
		Statics.BASE_DOMEN = STUB_AUDIO;
		for (String name : Statics.melolyAr) Statics.downloadFile(Statics.BASE_DOMEN + name);
	}
}
