package com.evtania.kazanmp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host that starts the app, as Android would, under Robolectric: it opens the manifest's
 * launcher activity, follows each activity that the app starts, writes a PNG of each screen under
 * target/ and prints its path, then destroys the activities. start.sh runs it with the audio
 * host's stand-in on loopback, named by the system property kazanmp3.base_domen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	@Test
	public void start() throws Exception {
		// The system property overrides the domain; without it the app's own BASE_DOMEN stays.
		Statics.BASE_DOMEN = System.getProperty("kazanmp3.base_domen", Statics.BASE_DOMEN);
		// The host's media framework knows the length of every track it is given.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The manifest's launcher activity, as the home screen would start it.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (intent != null) {
			// As Android does, the screen that starts another is paused before it and stopped after.
			if (!started.isEmpty()) started.get(started.size() - 1).pause();
			Activity activity = open(intent);
			// The screen before the new one is stopped only after the new one is set up.
			if (started.size() > 1) started.get(started.size() - 2).stop();
			intent = null;
			// The map is the last screen: from there on only the user opens another.
			long deadline = System.currentTimeMillis() + 120_000;
			// Each screen gets 120 s of wall time to start another or finish; the map ends the
			// loop at once.
			while (!(activity instanceof MapActivity) && intent == null && !activity.isFinishing()
					&& System.currentTimeMillis() < deadline) {
				// Downloads run on other threads, so real time passes; idleFor then advances the
				// looper clock 100 ms so delayed posts, such as the 2-second opening of the map,
				// fire.
				Thread.sleep(10);
				looper.idleFor(Duration.ofMillis(100));
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		System.out.println("audio files cached: " + Statics.checkAllAudioExists(RuntimeEnvironment.getApplication()));
		// Only the last screen is still resumed; earlier ones were already paused and stopped.
		started.get(started.size() - 1).pause().stop();
		// Destroyed newest first, the reverse of the order they were opened.
		for (int i = started.size() - 1; i >= 0; i--) started.get(i).destroy();
	}

	private Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		snapshot(controller.get(), type.getSimpleName());
		return controller.get();
	}

	private static void snapshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// setup has laid out the decor view, so its size is known; NATIVE graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
