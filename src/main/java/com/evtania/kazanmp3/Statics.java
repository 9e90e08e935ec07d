/*
 * Holds app-wide state and helpers: the loaded settings, the cache path, the download base url,
 * the locale names and the audio file list. Each cached file is named by the md5 hex of BASE_DOMEN
 * plus its list entry. Because of that, checkAllAudioExists and downloadFile must build that url
 * the same way. checkNetwork reports connectivity to the start screen. downloadFile streams one
 * url into its cache file and reports failures to FlurryLogger.
 */
package com.evtania.kazanmp3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evtania.kazanmp3.data.Settings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Statics {	
	
	/**
	 * ScreenActivity sets this at startup, and SettingsActivity replaces it after each saved
	 * change.
	 */
	public static Settings settings = null;
	public static ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();		
	public static String TAG = Statics.class.getCanonicalName();
	public static String BASE_DOMEN = "http://audio-host.example/audio/";
	/**
	 * ScreenActivity sets this to the external cache directory, with a trailing separator, before
	 * any download.
	 */
	public static String cachePath = "";
	public static String BROADCAST_ACTION = "action_kazan";	
	
	public static String LOCAL_RU = "Русский";
	public static String LOCAL_EN = "English";
	public static String LOCAL_TA = "Татарский";	
	
	public static String[] localList = { LOCAL_RU, LOCAL_EN, LOCAL_TA };
	
	/**
	 * These paths are relative to BASE_DOMEN. ScreenActivity fetches all 43 in this order and
	 * measures progress by their count.
	 */
	public static String[] melolyAr = 
		{ "beards_1.mp3", 
		  "blagoveshensk_1.mp3", 
		  "blagoveshensk_2.mp3", 
		  "blagoveshensk_3.mp3", 
		  "dvorec_1.mp3", 
		  "entranse_1.mp3", 
		  "kul_shrif_1.mp3", 
		  "kul_shrif_2.mp3", 
		  "kul_shrif_3.mp3", 
		  "pushechni_1.mp3", 
		  "pushechni_2.mp3", 
		  "smotrovaya_1.mp3", 
		  "spasskaya_1.mp3", 
		  "spasskaya_2.mp3", 
		  "spasskaya_3.mp3", 
		  "suumbike_1.mp3", 
		  "tainickaya_1.mp3", 
		  "tainickaya_2.mp3", 
		  "water_1.mp3",
		  "gid/blagoveshenskii_gid_ru.mp3",
		  "gid/dvorec_gid_ru.mp3",
		  "gid/kul_shrif_gid_ru.mp3",
		  "gid/pushechnii_gid_ru.mp3",
		  "gid/smotrovaya_gid_ru.mp3",
		  "gid/spasskaya_gid_ru.mp3",
		  "gid/suumbike_gid_ru.mp3",
		  "gid/tainichkaya_gid_ru.mp3",
		  "gid/blagoveshenskii_gid_en.mp3",
		  "gid/dvorec_gid_en.mp3",
		  "gid/kul_shrif_gid_en.mp3",
		  "gid/pushechnii_gid_en.mp3",
		  "gid/smotrovaya_gid_en.mp3",
		  "gid/spasskaya_gid_en.mp3",
		  "gid/suumbike_gid_en.mp3",
		  "gid/tainichkaya_gid_en.mp3",
		  "gid/blagoveshenskii_gid_ta.mp3",
		  "gid/dvorec_gid_ta.mp3",
		  "gid/kul_shrif_gid_ta.mp3",
		  "gid/pushechnii_gid_ta.mp3",
		  "gid/smotrovaya_gid_ta.mp3",
		  "gid/spasskaya_gid_ta.mp3",
		  "gid/suumbike_gid_ta.mp3",
		  "gid/tainichkaya_gid_ta.mp3"
		};	
		
	// Cached files are named by the md5 of their full download url
	public static boolean checkAllAudioExists(Context context){
		String path = context.getExternalCacheDir().getAbsolutePath();
		for (String mp3 : melolyAr) {
			if (!(new File(path+File.separator+md5(BASE_DOMEN+mp3)).exists())) return false;
		}
		return true;
	}
	
	// Returns -1 when offline, 2 for mobile data only, 1 otherwise
	public static int checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {	
			try {
				NetworkInfo wi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        NetworkInfo mo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		        
				// Any exception in this block yields 1, because an active network was already
				// found above.
				if (mo.isConnected()&&!wi.isConnectedOrConnecting()) return 2; else return 1;
			} catch (Exception e) {
				return 1;
			}
		}
		return -1;
	}
	
	public static boolean downloadFile(String url) {
		final int BYTE_ARRAY_SIZE = 2048;
		File resFile = null;
		try {    	
			Log.e(TAG, "Url to download " + url);
			// The url is percent-decoded only for opening the connection.
			URL audioUrl = new URL(URLDecoder.decode(url));
			URLConnection conn = audioUrl.openConnection();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());

			// The name hashes the url as passed in, before decoding, which matches the name
			// checkAllAudioExists looks for.
			resFile = new File(cachePath + File.separator + md5(url));
			// An existing file is left untouched. The stream is still opened and closed, and the
			// call reports success.
			if (!resFile.exists()) {
				resFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(resFile);
				byte[] buf = new byte[BYTE_ARRAY_SIZE];
				Arrays.fill(buf, (byte) 0);
				while (true) {
					int current = bis.read(buf, 0, BYTE_ARRAY_SIZE);
					// read returns -1 only at the end of the stream. Each pass writes just the
					// bytes read, at most 2048.
					if (current == -1) {
						break;
					}
					fos.write(buf, 0, current);
					Arrays.fill(buf, (byte) 0);
				}
				fos.flush();
				fos.close();				
			}
			bis.close();
			return true;
		} catch (SocketTimeoutException e) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("exception", e.getMessage());
			FlurryLogger.sendCustomEvent(FlurryLogger.DOWNLOAD_EVENT_ERROR, map);
			Log.e(TAG, "Url ERROR " + url);
			// Deleting a partly written file keeps later existence checks from counting it as
			// cached.
			if (resFile!=null&&resFile.exists()) resFile.delete();
			return false;
		} catch (IllegalArgumentException e) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("exception", e.getMessage());
			FlurryLogger.sendCustomEvent(FlurryLogger.DOWNLOAD_EVENT_ERROR, map);
			Log.e(TAG, "Url ERROR " + url);
			if (resFile!=null&&resFile.exists()) resFile.delete();
			return false;
		} catch (Exception e) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("exception", e.getMessage());
			FlurryLogger.sendCustomEvent(FlurryLogger.DOWNLOAD_EVENT_ERROR, map);
			Log.e(TAG, "Url ERROR " + url);
			if (resFile!=null&&resFile.exists()) resFile.delete();
			return false;
		}
	}
	
	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes, which is 32 characters.
	 * It returns null if MD5 is unavailable.
	 */
	public static String md5(String in) {
		MessageDigest digest;
		String s = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(in.getBytes());
			byte[] a = digest.digest();
			int len = a.length;
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				// Each byte gives two hex digits, high nibble first, so 0xA5 becomes "a5". The
				// masks stop negative bytes from sign-extending.
				sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(a[i] & 0x0f, 16));
			}
			s = sb.toString();
		} catch (NoSuchAlgorithmException e) {

		}
		return s;
	}
}
