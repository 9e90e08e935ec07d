// Stand-in for the Flurry analytics SDK, which no registry here serves: it only logs the calls.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/**
	 * Only logs and ignores apiKey; the real agent starts a session.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "logEvent " + eventId + " " + parameters);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession " + (context == null ? null : context.getClass().getSimpleName()));
	}
}
