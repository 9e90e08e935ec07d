/*
 * Runs the start screen, which makes sure every file in Statics.melolyAr is cached before
 * MapActivity opens. onCreate loads the settings and then takes one of three paths. If all files
 * are cached, it opens the map after two seconds. If a network is up, it downloads the list on a
 * DownloadFilesTask. Otherwise it shows a toast and finishes after two seconds. When the task
 * ends, it opens the map, finishes on cancel, or sends download errors through the handler, which
 * shows a toast and finishes.
 */
package com.evtania.kazanmp3;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtania.kazanmp3.data.Settings;
import com.evtania.kazanmp3.data.SettingsDAO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ScreenActivity extends BaseActivity {

	public static final int ERROR_DOWNLOAD = 10001;
	
	private final int TIMEOUT = 2000;
	private final String TAG = ScreenActivity.class.getCanonicalName();
	
	private LinearLayout progressHolder;
	private ProgressBar progressBar;
	private TextView progressText;	
	private View root;
	private DownloadFilesTask task;
	
	@Override
	public void onBackPressed() {		
		// Makes doInBackground return -2 before the next file; a cancelled task skips
		// onPostExecute, and super.onBackPressed finishes the activity.
		if (task != null) task.cancel(true);
		super.onBackPressed();
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		// FlurryLogger keeps this activity as its session context, and onStop uses it to end the
		// session.
		FlurryLogger.onStartInit(this);
		Log.e(TAG, "onStart");
		
	}
	
	@Override
	protected void onStop() {
		FlurryLogger.onStopInit();
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This runs first because it sets Statics.cachePath, which downloadFile uses to name
		// cached files.
		initializeBackend();	
		initializeUI();
		
		if (Statics.checkAllAudioExists(this)) {
			root.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent bridge = new Intent(ScreenActivity.this, MapActivity.class);
					startActivity(bridge);
				}
			}, TIMEOUT);			
		}
		else							
			if (Statics.checkNetwork(this)>0) {  
				progressHolder.setVisibility(View.VISIBLE);
				task = new DownloadFilesTask();
	    		task.execute(Statics.melolyAr);
	    	}
		    else {
	    		Toast.makeText(this, "Отсутствует соединение с интернетом", Toast.LENGTH_SHORT).show();
	    		root.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, TIMEOUT);	    		
	    	}		
	}	
	
	private void initializeUI () {
		setContentView(R.layout.startscreen_layout);	
		hideTopBar();		
		root = findViewById(R.id.startscreen_root);
		progressHolder = (LinearLayout) findViewById(R.id.progress_holder);
		// The progress area takes 80% of the screen width; on a 480 px screen that is
		// (int)(480*0.8) = 384 px.
		progressHolder.getLayoutParams().width = (int) (screenWidth*0.8);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressText = (TextView) findViewById(R.id.progress_text);		
	}
	
	private void initializeBackend() {		
		Statics.cachePath = getExternalCacheDir().getAbsolutePath() + File.separator;
		Statics.settings = new SettingsDAO(Statics.cachePath).getSettings();
		// When nothing is saved yet, a default Settings(true, LOCAL_RU) is built and written.
		// SettingsActivity can then read it back from the file.
		if (Statics.settings==null) {
			Statics.settings = new Settings(true, Statics.LOCAL_RU);
			new SettingsDAO(Statics.cachePath).setSettings(Statics.settings);
		}		
	}
	
	// Returns 0 on success, -1 on a failed download, -2 when cancelled
	private class DownloadFilesTask extends AsyncTask<String[], Integer, Integer> {		

		@Override
		protected Integer doInBackground(String[]... urls) {				
			// Only the first varargs array is used, and its length is the divisor for progress.
			int count = 0, size = urls[0].length;	
			for (String url : urls[0]) {
				if (isCancelled()) return -2;
				url = Statics.BASE_DOMEN + url;
				if (Statics.downloadFile(url)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("url", url);
					FlurryLogger.sendCustomEvent(FlurryLogger.DOWNLOAD_EVENT_SUCCESS, map);
					count++;
					// This is the percent done after each success. With the 43 entries, the 10th
					// file gives (int)(10f/43*100) = 23.
					publishProgress((int) ((float) count / size * 100));
				}
				else
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("url", url);
					FlurryLogger.sendCustomEvent(FlurryLogger.DOWNLOAD_EVENT_ERROR, map);
					// The first failed file stops the batch. Files fetched before it stay cached,
					// and downloadFile does not rewrite existing files on a later run.
					return -1;
				}
			}						
			return 0;			
		}
		
		@Override
		protected void onProgressUpdate(Integer... value) {
			progressBar.setProgress(value[0]);
			progressText.setText(Integer.toString(value[0]) + "%");			
		}		
		
		@Override
		protected void onPostExecute(Integer status) {
			if (status==-1) {		
				handler.sendEmptyMessage(ERROR_DOWNLOAD);
			} else if (status == -2) {
				finish();
			}
			else {
				Intent bridge = new Intent(ScreenActivity.this, MapActivity.class);
				startActivity(bridge);			
			}
		}		
	}
	
	/**
	 * The handler is created with the activity on the main thread, so the toast and finish run
	 * there. Message codes other than ERROR_DOWNLOAD are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR_DOWNLOAD:
				Toast.makeText(ScreenActivity.this, "Ошибка загрузки аудио файлов", Toast.LENGTH_SHORT).show();
				finish();		
				break;
			default:
				break;
			}
		}
	};	
}
