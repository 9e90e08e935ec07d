/*
 * Shows the audio-guide toggle and the locale list, and saves each change at once. Both handlers
 * read the settings file through SettingsDAO, change one field and write it back. They then copy
 * it into Statics.settings and broadcast BROADCAST_ACTION. The initial check state comes from
 * Statics.settings, so that field must be loaded before this screen opens.
 */
package com.evtania.kazanmp3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtania.kazanmp3.adapter.LocalListAdapter;
import com.evtania.kazanmp3.data.Settings;
import com.evtania.kazanmp3.data.SettingsDAO;

public class SettingsActivity extends Activity {

	private CheckedTextView enableGid;	
	private ListView gidList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initializeUI();
	}
	
	private void initializeUI( ){
		// The window feature is requested before setContentView, because Android rejects feature
		// requests once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_layout);	
		
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.topbar_back_btn);
		backLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		enableGid = (CheckedTextView) findViewById(R.id.enable_audiogid);	
		enableGid.setChecked(Statics.settings.gidEnable);
		enableGid.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Toggling comes first so that isChecked below returns the new state that gets
				// saved.
				enableGid.toggle();
				// The saved file is read rather than Statics.settings, so the write keeps whatever
				// else is stored there.
				Settings oldSettings = new SettingsDAO(Statics.cachePath).getSettings();
				oldSettings.gidEnable = enableGid.isChecked();	
				new SettingsDAO(Statics.cachePath).setSettings(oldSettings);	
				Statics.settings = oldSettings;			
				// Listeners for BROADCAST_ACTION re-read the saved file, so it is written
				// before sending.
				Intent cmdInt = new Intent(Statics.BROADCAST_ACTION);
				SettingsActivity.this.sendBroadcast(cmdInt);
			}
		});	
			
		gidList = (ListView) findViewById(R.id.locate_listView);
		gidList.setBackgroundColor(Color.WHITE);
		gidList.setSelector(R.drawable.listview_custom_background);
		gidList.setAdapter(new LocalListAdapter(this));
		gidList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getChildCount covers only the rows on screen. The check mark is hidden on each
				// of them, then shown on the tapped row.
				for (int j=0;j<parent.getChildCount();j++)
					parent.getChildAt(j).findViewById(R.id.local_checked).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.local_checked).setVisibility(View.VISIBLE);
				String newLocal = ((TextView)view.findViewById(R.id.local_text)).getText().toString();
				Settings oldSettings = new SettingsDAO(Statics.cachePath).getSettings();
				// The match ignores case, so tapping the locale already saved writes nothing and
				// sends no broadcast.
				if (oldSettings.local.compareToIgnoreCase(newLocal)!=0) {
					oldSettings.local = newLocal;
					new SettingsDAO(Statics.cachePath).setSettings(oldSettings);	
					Statics.settings = oldSettings;
					Intent cmdInt = new Intent(Statics.BROADCAST_ACTION);
					SettingsActivity.this.sendBroadcast(cmdInt);
				}
			}
		});
	}
}
