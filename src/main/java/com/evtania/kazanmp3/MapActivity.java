/*
 * Shows a map of fixed sound spots and plays their audio as the device's location changes, with an
 * optional spoken guide. onCreate registers a phone-state receiver and a settings receiver, builds
 * the layout, calls setupMap to fill objectList and create gidPlayer, draws markers, then creates
 * the CustomPlayer and hands it objectList, so setupMap must run first. onResume connects the
 * LocationClient; onConnected asks for updates, and each fix works out the regions each object's
 * checkRegions reports. A new thread per fix then starts or stops region tracks and guide tracks.
 * The settings field, both players and objectList are shared between the UI callbacks, the
 * receivers and those threads.
 */
package com.evtania.kazanmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evtania.kazanmp3.data.Settings;
import com.evtania.kazanmp3.data.SettingsDAO;
import com.evtania.kazanmp3.mapobject.MapObject;
import com.evtania.kazanmp3.player.CustomPlayer;
import com.evtania.kazanmp3.player.GidPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as both connection callback and failure listener for the LocationClient built in setupMap,
 * so location updates begin only once onConnected fires.
 */
public class MapActivity extends BaseActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	private MapView mapView;
	private GoogleMap mMap;
	
	private LocationClient mLocationClient;
	
	/**
	 * Request code passed with the SettingsActivity launch from the edit button.
	 */
	private final int SETTINGS_RESULT = 10001;
	
	/**
	 * Marker icons keyed by object name, so repeated renderMapObject calls decode each drawable
	 * only once.
	 */
	private Map<String, BitmapDescriptor> bitmapMap = new HashMap<String, BitmapDescriptor>();
	
	/**
	 * Shared by every instance: a high-accuracy request with a preferred interval of 3000 ms,
	 * while fixes from other sources may arrive as often as every 16 ms.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
	 .setInterval(3000) // 3 seconds
	 .setFastestInterval(16) // 16ms = 60fps
	 .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	
	private class CheckRegions {
		public List<Integer> regionsList = new ArrayList<Integer>();
		public boolean isGid;
	}
	
	private final String TAG = "com.kazan.evtaNia.MapActivity";
	
	private ImageView playBtn;
	private CustomPlayer player;
	private GidPlayer gidPlayer;
	
	private BroadcastReceiver phoneStateReceiver;
	private BroadcastReceiver settingsReciever;

	private BitmapDescriptor myLocationBitmap;
	/**
	 * Snapshot of the stored settings taken each time the settings screen is opened.
	 */
	private Settings oldSettings;
	/**
	 * Current settings; replaced by settingsReciever and read by each location worker thread for
	 * gidEnable.
	 */
	private Settings settings;

	/**
	 * Number of fixes received so far; it appears only in the debug text.
	 */
	private int locatonChangedCount = 0;
	private TextView coordinates;

	/**
	 * Ensures startPlay runs once, either on the first onResume or on the first play tap,
	 * whichever comes first.
	 */
	private boolean firstStart = true;
	
	/**
	 * While false, no debug circles are drawn and the coordinates view is never filled; it stays
	 * hidden from onCreate.
	 */
	private boolean enableLog = false;
	
	@Override
	protected void onDestroy() {
		// The map view and location client are released before the players, and both receivers
		// are unregistered.
		super.onDestroy();
		mapView.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		unregisterReceiver(phoneStateReceiver);
		unregisterReceiver(settingsReciever);
		player.stop();
		player = null;
		gidPlayer.stopAll();
		gidPlayer = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		phoneStateReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// The extra is read without a null check, so a phone-state broadcast lacking
				// EXTRA_STATE throws here.
				if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)){
					player.setPause(true);
					gidPlayer.pauseAll();
					playBtn.setImageResource(R.drawable.play_button);
				} else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)){
					// Off-hook keeps the pause, so sound comes back only when the call ends.
					player.setPause(false);
					gidPlayer.resumeAll();
					playBtn.setImageResource(R.drawable.pause_button);
				}
			}
		};
		IntentFilter intFilt = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(phoneStateReceiver, intFilt);
		
		settingsReciever = new BroadcastReceiver(){
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e(TAG,"receive");
				// The settings are reloaded from storage on every broadcast; re-applying the
				// locale and stopping the guide tracks makes the next fix play the new language.
				settings = new SettingsDAO(Statics.cachePath).getSettings();
				if (settings.gidEnable) {
					gidPlayer.changeLocale(settings.local);
					gidPlayer.stopAll();
					gidPlayer.resumeAll();
				} else {
					gidPlayer.stopAll();
				}
			}
		};
		
		IntentFilter filt = new IntentFilter(Statics.BROADCAST_ACTION);
		registerReceiver(settingsReciever, filt);
		
		setContentView(R.layout.main);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		
		TextView textAudioGid = new TextView(this);
		textAudioGid.setTextColor(Color.WHITE);
		textAudioGid.setText(getResources().getString(R.string.audiogid));
		// The "audio guide" label is set as the edit button; tapping it snapshots the settings and
		// opens SettingsActivity.
		setEditBtn(textAudioGid);
		setEditBtnClickListenter(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oldSettings = new SettingsDAO(Statics.cachePath).getSettings();
				Intent bridge = new Intent(MapActivity.this, SettingsActivity.class);
				startActivityForResult(bridge, SETTINGS_RESULT);
			}
		});
		
		playBtn = (ImageView) findViewById(R.id.play_btn);
		playBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles both players together: when the sound player is paused, both resume and
				// the icon becomes the pause image; otherwise both pause and the icon becomes the
				// play image.
				if (player.isPaused()) {
					if (firstStart) {
						player.startPlay();
						firstStart = false;
					}
					player.setPause(false);
					gidPlayer.resumeAll();
					playBtn.setImageResource(R.drawable.pause_button);
				} else {
					player.setPause(true);
					gidPlayer.pauseAll();
					playBtn.setImageResource(R.drawable.play_button);
				}
			}
		});
		
		coordinates = (TextView) findViewById(R.id.textView);
		coordinates.setVisibility(View.GONE);
		// Loaded before setupMap because the location worker threads read settings.gidEnable.
		settings = new SettingsDAO(Statics.cachePath).getSettings();
		
		// Order matters: setupMap fills objectList and creates gidPlayer, renderMapObject draws
		// that list, and only then does the player receive the filled list.
		setupMap();
		renderMapObject();
		player = new CustomPlayer(this, 5.0f);
		
		player.addObjectFromMap(objectList);
	}
	
	private void setupMap() {
	    // Gets to GoogleMap from the MapView and does initialization stuff
		mMap = mapView.getMap();
		MapsInitializer.initialize(this.getApplicationContext());
		
		// Turns on the map's built-in my-location layer; the audio logic uses the separate
		// LocationClient fixes.
		mMap.setMyLocationEnabled(true);

		// The client is created once with this activity as both listeners; connect() is called
		// later in onResume.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this.getApplicationContext(), this, this);
		}

		myLocationBitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_location_marker));
		
		// Each object gets a name, latitude, longitude, two further numbers and a marker icon;
		// each addTrack index is matched later against the region indices from checkRegions.
		MapObject obj = new MapObject("Спасская башня", 55.796566, 49.108108, 42.0, 170.0, R.drawable.spasskaya_50);
		obj.addTrack(1, "spasskaya_1.mp3", 0.5f);
		obj.addTrack(2, "spasskaya_2.mp3", 0.5f);
		obj.addTrack(3, "spasskaya_3.mp3", 0.5f);
		obj.initializeGidRadius(50);
		objectList.add(obj);
		
		obj = new MapObject("Кул Шариф", 55.79835, 49.10514, 46.0, 114, R.drawable.kul_sharif_50);
		obj.addTrack(1, "kul_shrif_1.mp3", 0.5f);
		obj.addTrack(2, "kul_shrif_2.mp3", 0.5f);
		obj.addTrack(3, "kul_shrif_3.mp3", 0.5f);
		obj.initializeGidRadius(70);
		objectList.add(obj);
		
		obj = new MapObject("Пушечный двор", 55.799747, 49.104151, 35.0, 74, R.drawable.pushechnii_50);
		obj.addTrack(1, "pushechni_1.mp3", 0.5f);
		obj.addTrack(2, "pushechni_2.mp3", 0.5f);
		obj.initializeGidRadius(41);
		objectList.add(obj);
		
		obj = new MapObject("Благовещенский собор", 55.799852, 49.106021, 30.0, 74, R.drawable.blagoveshanskii_50);
		obj.addTrack(1, "blagoveshensk_1.mp3", 0.5f);
		obj.addTrack(2, "blagoveshensk_2.mp3", 0.5f);
		obj.addTrack(3, "blagoveshensk_3.mp3", 0.5f);
		obj.initializeGidRadius(51);
		objectList.add(obj);
		
		obj = new MapObject("Смотровая терраса", 55.799596, 49.108102, 75.0, 75, R.drawable.terrassa_50);
		obj.addTrack(1, "smotrovaya_1.mp3", 0.5f);
		obj.initializeGidRadius(75);
		objectList.add(obj);
		
		obj = new MapObject("Башня Сююмбике", 55.800511, 49.105172, 34.0, 34, R.drawable.sumbike_50);
		obj.addTrack(1, "suumbike_1.mp3", 0.5f);
		obj.initializeGidRadius(34);
		objectList.add(obj);
		
		obj = new MapObject("Тайницкая башня", 55.801256, 49.104017, 36.0, 72, R.drawable.tainickaya_50);
		obj.addTrack(1, "tainickaya_1.mp3", 0.5f);
		obj.addTrack(2, "tainickaya_2.mp3", 0.5f);
		obj.initializeGidRadius(48);
		objectList.add(obj);
		
		obj = new MapObject("Дворец", 55.801132, 49.105749, 25.0, 25.0, R.drawable.dvorec_50);
		obj.addTrack(1, "dvorec_1.mp3", 0.5f);
		obj.initializeGidRadius(25);
		objectList.add(obj);
		
		// These last three spots use the emptyness icon, have a single track, never call
		// initializeGidRadius and have no guide tracks.
		obj = new MapObject("Вода", 55.800682, 49.104462, 29.0, 29.0, R.drawable.emptyness);
		obj.addTrack(1, "water_1.mp3", 0.5f);
		objectList.add(obj);
		
		obj = new MapObject("Птицы", 55.800343, 49.104618, 36.0, 36.0, R.drawable.emptyness);
		obj.addTrack(1, "beards_1.mp3", 0.5f);
		objectList.add(obj);
		
		obj = new MapObject("Вход", 55.799334, 49.106866, 36.0, 36.0, R.drawable.emptyness);
		obj.addTrack(1, "entranse_1.mp3", 0.5f);
		objectList.add(obj);
		

		// A local copy, used only to pick the guide locale; it shadows the settings field.
		Settings settings = new SettingsDAO(Statics.cachePath).getSettings();
		gidPlayer = new GidPlayer();
		gidPlayer.changeLocale(settings.local);
		// Guide tracks are registered for the first eight object names in three locales, 24 calls
		// in all; the names must equal the MapObject names, because the location worker passes
		// mapObject.name to playGidTrack.
		gidPlayer.addGidTrack("Спасская башня", Statics.LOCAL_RU, "gid/spasskaya_gid_ru.mp3");
		gidPlayer.addGidTrack("Кул Шариф", Statics.LOCAL_RU, "gid/kul_shrif_gid_ru.mp3");
		gidPlayer.addGidTrack("Пушечный двор", Statics.LOCAL_RU, "gid/pushechnii_gid_ru.mp3");
		gidPlayer.addGidTrack("Благовещенский собор", Statics.LOCAL_RU, "gid/blagoveshenskii_gid_ru.mp3");
		gidPlayer.addGidTrack("Смотровая терраса", Statics.LOCAL_RU, "gid/smotrovaya_gid_ru.mp3");
		gidPlayer.addGidTrack("Башня Сююмбике", Statics.LOCAL_RU, "gid/suumbike_gid_ru.mp3");
		gidPlayer.addGidTrack("Тайницкая башня", Statics.LOCAL_RU, "gid/tainichkaya_gid_ru.mp3");
		gidPlayer.addGidTrack("Дворец", Statics.LOCAL_RU, "gid/dvorec_gid_ru.mp3");
		gidPlayer.addGidTrack("Спасская башня", Statics.LOCAL_EN, "gid/spasskaya_gid_en.mp3");
		gidPlayer.addGidTrack("Кул Шариф", Statics.LOCAL_EN, "gid/kul_shrif_gid_en.mp3");
		gidPlayer.addGidTrack("Пушечный двор", Statics.LOCAL_EN, "gid/pushechnii_gid_en.mp3");
		gidPlayer.addGidTrack("Благовещенский собор", Statics.LOCAL_EN, "gid/blagoveshenskii_gid_en.mp3");
		gidPlayer.addGidTrack("Смотровая терраса", Statics.LOCAL_EN, "gid/smotrovaya_gid_en.mp3");
		gidPlayer.addGidTrack("Башня Сююмбике", Statics.LOCAL_EN, "gid/suumbike_gid_en.mp3");
		gidPlayer.addGidTrack("Тайницкая башня", Statics.LOCAL_EN, "gid/tainichkaya_gid_en.mp3");
		gidPlayer.addGidTrack("Дворец", Statics.LOCAL_EN, "gid/dvorec_gid_en.mp3");
		gidPlayer.addGidTrack("Спасская башня", Statics.LOCAL_TA, "gid/spasskaya_gid_ta.mp3");
		gidPlayer.addGidTrack("Кул Шариф", Statics.LOCAL_TA, "gid/kul_shrif_gid_ta.mp3");
		gidPlayer.addGidTrack("Пушечный двор", Statics.LOCAL_TA, "gid/pushechnii_gid_ta.mp3");
		gidPlayer.addGidTrack("Благовещенский собор", Statics.LOCAL_TA, "gid/blagoveshenskii_gid_ta.mp3");
		gidPlayer.addGidTrack("Смотровая терраса", Statics.LOCAL_TA, "gid/smotrovaya_gid_ta.mp3");
		gidPlayer.addGidTrack("Башня Сююмбике", Statics.LOCAL_TA, "gid/suumbike_gid_ta.mp3");
		gidPlayer.addGidTrack("Тайницкая башня", Statics.LOCAL_TA, "gid/tainichkaya_gid_ta.mp3");
		gidPlayer.addGidTrack("Дворец", Statics.LOCAL_TA, "gid/dvorec_gid_ta.mp3");
	    
	    /* Check up camera pos */
		double latMax = Double.MIN_VALUE;
		double lonMax = Double.MIN_VALUE;
		
		
		double latMin = Double.MAX_VALUE;
		double lonMin = Double.MAX_VALUE;
		
		for (MapObject object : objectList) {
			latMax = Math.max(object.lat, latMax);
			latMin = Math.min(object.lat, latMin);
			
			lonMax = Math.max(object.lon, lonMax);
			lonMin = Math.min(object.lon, lonMin);
		}
		
		double avgLat = (latMax + latMin) / 2.0f;
		double avgLon = (lonMax + lonMin) / 2.0f;
		LatLng mapCameraPos = new LatLng(avgLat, avgLon);
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCameraPos, 16.0f));
	}
	
	/**
	 * Filled once in setupMap, then read by renderMapObject, CustomPlayer, findObjectByName and
	 * the location worker threads.
	 */
	private List<MapObject> objectList = new ArrayList<MapObject>();
	public void renderMapObject() {
		// Clearing first removes old markers and circles, so a later call redraws without
		// duplicates.
		mMap.clear();
		BitmapDescriptor tempBitmap;
		
		Resources res = getResources();
		
		for (MapObject mapObject : objectList) {
			if (bitmapMap.containsKey(mapObject.name)) {
				tempBitmap = bitmapMap.get(mapObject.name);
			} else {
				tempBitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(res, mapObject.drawableRes));
				bitmapMap.put(mapObject.name, tempBitmap);
			}
			MarkerOptions tempOpt = new MarkerOptions();
			tempOpt.position(new LatLng(mapObject.lat, mapObject.lon));
			tempOpt.title(mapObject.name);
			tempOpt.icon(tempBitmap);

			mMap.addMarker(tempOpt);
		}
		
		/* Draw circles for testing */
		if (enableLog) {
			CircleOptions circleOpt;
			for (MapObject mapObject : objectList) {
				circleOpt = new CircleOptions().center(new LatLng(mapObject.lat, mapObject.lon)).radius(mapObject.getOuterRadius()).strokeWidth(2.0f).strokeColor(Color.BLACK);
				mMap.addCircle(circleOpt);
				
				circleOpt = new CircleOptions().center(new LatLng(mapObject.lat, mapObject.lon)).radius(mapObject.getInnerRadius()).strokeWidth(2.0f).strokeColor(Color.RED);
				mMap.addCircle(circleOpt);
				
				if (mapObject.getGidRadius() != 0) {
					circleOpt = new CircleOptions().center(new LatLng(mapObject.lat, mapObject.lon)).radius(mapObject.getGidRadius()).strokeWidth(2.0f).strokeColor(Color.GREEN);
					mMap.addCircle(circleOpt);
				}
				
				double regionStep = (mapObject.getOuterRadius() - mapObject.getInnerRadius()) / (mapObject.getRegionsCount() - 1);
				for (int i = 1; i < mapObject.getRegionsCount() - 1; i++) {
					circleOpt = new CircleOptions().center(new LatLng(mapObject.lat, mapObject.lon)).radius(mapObject.getInnerRadius() + regionStep * i).strokeWidth(2.0f).strokeColor(Color.BLUE);
					mMap.addCircle(circleOpt);
				}
			}		
		}
	}
	
	private MapObject findObjectByName(String name) {
		// Find object by its name
		
		for (MapObject mapObject : objectList) {
			// The match ignores case; the first match is returned, or null when no name matches.
			if (mapObject.name.compareToIgnoreCase(name) == 0) {
				return mapObject;
			}
		}
		
		return null;
	}
	
	/* Activity method */
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		mapView.onResume();
		
		// Reconnects only when not already connected, and each connection leads to onConnected.
		if (!mLocationClient.isConnected()) {
			mLocationClient.connect();
		}
		
		// The first resume starts playback. Every later resume also unpauses both players, so
		// coming back to the screen restores sound even when the user had paused it.
		if (firstStart) {
			player.startPlay();
			firstStart = false;
		}
		
		if (player.isPaused()) {
			player.setPause(false);
			gidPlayer.resumeAll();
			playBtn.setImageResource(R.drawable.pause_button);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onPause");
		// Only the map view is paused here; the location client stays connected and audio keeps
		// playing.
		mapView.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The paired onStop call closes this logging session.
		FlurryLogger.onStartInit(this);
		Log.e(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		FlurryLogger.onStopInit();
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// MapView must receive the activity's lifecycle calls, including this one and
		// onSaveInstanceState, from its host.
		mapView.onLowMemory();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/* Geolocation stuff*/
	
	@Override
	public void onConnected(Bundle bundle) {
		// Each connection registers a new listener with the shared REQUEST.
		mLocationClient.requestLocationUpdates(REQUEST, new LocationListener() {
			
			
			@Override
			public void onLocationChanged(Location location) {
				locatonChangedCount++;
				// The debug text lists the fix count and coordinates, then one block per object
				// with its track count, radii, guide flag, distance and active regions.
				final StringBuilder builder = new StringBuilder();
				builder.append("Changed = " + Integer.toString(locatonChangedCount) +
					    " Координаты: " + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude()) +"\n");
				
				// Holds each object's CheckRegions result by name. It is built on the callback
				// thread and read only by the worker thread started below.
				Map<String, MapObject.CheckRegions> playMap = new HashMap<String, MapObject.CheckRegions>();
				
				for (MapObject mapObject : objectList) {
					MapObject.CheckRegions regList = mapObject.checkRegions(location.getLatitude(), location.getLongitude());
					// distanceBetween writes the distance in metres to element 0; it is used only
					// in the debug text.
					float[] customDistance = new float[1];
					Location.distanceBetween(mapObject.lat, mapObject.lon, location.getLatitude(), location.getLongitude(), customDistance);
					
					builder.append("(" + mapObject.name + " Tracks " + mapObject.musicMap.size() + ") " + "InR = " + Double.toString(mapObject.getInnerRadius()) + " OutR = " + Double.toString(mapObject.getOuterRadius()) + " Gid = " + regList.isGid + " До объекта = " + String.format("%.2f", customDistance[0]) + " Играет = ");
					
					for (Integer regionIndex : regList.regionsList) {
						builder.append(regionIndex + ", ");
					}
					
					builder.append("\n========//======\n ");
					playMap.put(mapObject.name, regList);
				}
				
				if (enableLog) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							coordinates.setText(builder.toString());
						}
					});
				}
				
				// For every object, each track index found in regionsList is played and all others
				// are stopped. For example, tracks 1, 2, 3 with regionsList [2] play 2 and stop 1
				// and 3. The gid flag sent to the player is true only when the guide is enabled
				// and the fix is inside that object's guide zone.
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						Set<String> keys = playMap.keySet();
						
		                for(String objectName: keys) {
		                	MapObject.CheckRegions objectPlayList = playMap.get(objectName);
		                	MapObject mapObject = findObjectByName(objectName);
		                	
		                	for (Integer mapIndex : mapObject.musicMap.keySet()) {
		                		if (objectPlayList.regionsList.contains(mapIndex)) {
		                			player.playObjectRegion(objectName, mapIndex, settings.gidEnable && objectPlayList.isGid);
		                		} else {
		                			player.stopObjectRegion(objectName, mapIndex);
		                		}
		                	}
		                	
		                	Log.e(TAG, "gid = " + settings.gidEnable);
		                	// With the guide enabled, each object's guide track follows its isGid
		                	// flag; with it disabled, all guide tracks are stopped for every
		                	// object.
		                	if (settings.gidEnable) {
		                		if (objectPlayList.isGid) {
			                		gidPlayer.playGidTrack(objectName);
			                	} else { 
			                		gidPlayer.stopGidTrack(objectName);
			                	}
		                	} else {
		                		gidPlayer.stopAll();
		                	}
		                	
		                }		
					}
				});
				
				thread.start();
			}
		});
	}

	/**
	 * Nothing is done on disconnection; onResume reconnects whenever isConnected returns false.
	 */
	@Override
	public void onDisconnected() {
	}

	/**
	 * A failed connection is not handled here, so no location updates arrive until a later
	 * onResume connects again.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
}
