/*
 * Saves and loads one Settings object with Java serialization, in a file named settings.data
 * inside a cache folder given at construction. The constructor creates that folder if it is
 * absent. getSettings reads the object back, and setSettings replaces the file with a fresh copy.
 */
package com.evtania.kazanmp3.data;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SettingsDAO {
	private final String TAG = "com.ibuildapp.romanblack.ShopingCartPlugin.data.DAO.UiConfigDAO";
	private String cachePath;
	private final String FILE_NAME = "settings.data";

	public SettingsDAO(String cache) {
		this.cachePath = cache;
		File cacheFolder = new File(cachePath);
		if (!cacheFolder.exists()) {
			cacheFolder.mkdirs();
		}
	}

	public Settings getSettings() {
		File userCache = new File(cachePath + File.separator + FILE_NAME);
		Settings retObj = null;
		// Returns null when the file is missing, or when reading or casting it fails, so callers
		// must handle null.
		if (userCache.exists()) {
			try {
				ObjectInputStream ois = new ObjectInputStream(
						new FileInputStream(userCache));
				retObj = (Settings) ois.readObject();
				ois.close();
			} catch (Exception e) {
				retObj = null;
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
		}

		return retObj;
	}

	public void setSettings(Settings settings) {
		File cache = new File(cachePath + File.separator + FILE_NAME);
		// The old file is deleted before writing. If writing fails the partial file is deleted
		// too, so after an error no settings file remains.
		if (cache.exists()) {
			cache.delete();
		}

		try {
			cache.createNewFile();
			ObjectOutputStream oos = new ObjectOutputStream(
					new BufferedOutputStream(new FileOutputStream(cache)));
			oos.writeObject(settings);
			oos.close();
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			cache.delete();
		}
	}
}
