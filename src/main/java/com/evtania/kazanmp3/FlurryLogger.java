/*
 * Wraps FlurryAgent in static calls. onStartInit stores the context and opens a session.
 * sendCustomEvent logs an event with string parameters and echoes them to the log. onStopInit ends
 * the session with the stored context, so it must come after onStartInit.
 */
package com.evtania.kazanmp3;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Iterator;
import java.util.Map;

public class FlurryLogger {

	private static final String API_KEY = "YOUR_FLURRY_API_KEY";
	
	private static Context currentContext;
	
	public static final String DOWNLOAD_EVENT_SUCCESS = "Download track success";
	public static final String DOWNLOAD_EVENT_ERROR = "Download track error";
	public static final String PLAY_GID_ERROR = "Play gid error";
	
	private static String TAG = FlurryLogger.class.getCanonicalName();
	
	public static void onStartInit(Context currentContext) {
		FlurryLogger.currentContext = currentContext;
		FlurryAgent.onStartSession(currentContext, API_KEY);
		Log.e(TAG, "onStartInit()");
    }

	public static void sendCustomEvent(String name, Map<String, String> keymap) {
		FlurryAgent.logEvent(name, keymap);
		StringBuilder builder = new StringBuilder();
		// keymap must not be null, because its keys are walked here after FlurryAgent gets the
		// map.
		Iterator<String> iterator = keymap.keySet().iterator();
		while (iterator.hasNext()) {
			String key =  iterator.next();
			builder.append("key = " + key + " val = " + keymap.get(key) + "\n");
		}
		Log.e(TAG, "customEvent() name = " + name + "keymap = " +builder);
	}

	public static void onStopInit() {
		FlurryAgent.onEndSession(currentContext);
		Log.e(TAG, "onStopInit()");
	}	
}
