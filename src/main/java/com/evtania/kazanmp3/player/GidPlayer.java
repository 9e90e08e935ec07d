/*
 * Plays looping guide narration for each map object with MediaPlayer, choosing the file for the
 * current locale. addGidTrack records one cached file path per object and locale. playGidTrack
 * builds a player for an object on demand and keeps it in playerMap, where the stop, pause and
 * resume methods find it. The paused flag set by pauseAll blocks any new playback until resumeAll
 * clears it.
 */
package com.evtania.kazanmp3.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.evtania.kazanmp3.FlurryLogger;
import com.evtania.kazanmp3.Statics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GidPlayer {

	/**
	 * Maps an object name to a map from locale to cached file path.
	 */
	private Map<String, Map<String, String>> gidMap; 

	private String currentLocale;
	
	private Map<String, MediaPlayer> playerMap;
	
	public GidPlayer(){
		gidMap = new HashMap<String, Map<String,String>>();
		playerMap = new HashMap<String, MediaPlayer>();
	}
	
	public void changeLocale(String local){
		currentLocale = local;
	}
	
	public void addGidTrack(String objectName, String locale, String trackName){
		// The path is the cache folder followed by the md5 of the base domain joined to the track
		// name. For a given object and locale, the first path added wins and later ones are
		// ignored.
		String realTrackName = Statics.cachePath + Statics.md5(Statics.BASE_DOMEN + trackName);
		if(gidMap.containsKey(objectName)){
			Map<String, String> localMap = gidMap.get(objectName);
			
			if(!localMap.containsKey(locale)){
				localMap.put(locale, realTrackName);
			}
		}else{
			Map<String, String> localMap = new HashMap<String, String>();
			localMap.put(locale, realTrackName);
			gidMap.put(objectName, localMap);
		}
	}
	
	private boolean paused = false;
	
	/**
	 * Does nothing while paused or while this object's player is still playing. A changeLocale
	 * call therefore only takes effect when a new player is created.
	 */
	public void playGidTrack(String objectName){
		if(!paused){
			MediaPlayer mp = playerMap.get(objectName);
			// A new player replaces one that is not playing, which is released first.
			if(mp == null || !mp.isPlaying()){
				if(mp != null) mp.release();
				Map<String, String> localMap = gidMap.get(objectName);
				String localizedTrack = localMap.get(currentLocale);
				
				MediaPlayer newPlayer = new MediaPlayer();
				try {
					newPlayer.setDataSource(localizedTrack);
					newPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					newPlayer.setLooping(true);
					newPlayer.prepare();
					newPlayer.start();
					// Both channels are set to 0.7 once playback has started.
					newPlayer.setVolume(0.7f, 0.7f);
					
					playerMap.put(objectName, newPlayer);
				} catch (IOException e) {
					// On failure the new player is released and never stored, and the object name
					// and message are sent as a PLAY_GID_ERROR event.
					newPlayer.release();
					Map<String, String> map = new HashMap<String, String>();
					map.put("object", objectName);
					map.put("exception", e.getMessage());
					FlurryLogger.sendCustomEvent(FlurryLogger.PLAY_GID_ERROR, map);
					
					e.printStackTrace();
				}	
			}
		}
	}
	
	public void stopGidTrack(String objectName){
		MediaPlayer mp = playerMap.get(objectName);
		if(mp != null){
			try{
				mp.release();
				// Removing the entry makes the next playGidTrack build a fresh player.
				playerMap.remove(objectName);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void stopAll(){
		Iterator<String> iterator = playerMap.keySet().iterator();
		// Removing through the iterator lets entries be dropped while walking the map.
		while(iterator.hasNext()){
			String objectName = iterator.next();
			MediaPlayer mp = playerMap.get(objectName);
			if(mp != null){
				try{
					mp.release();
					iterator.remove();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Only players that are playing get paused. resumeAll later starts every stored player that is
	 * not playing.
	 */
	public void pauseAll(){
		paused = true;
		for(String objectName: playerMap.keySet()){
			MediaPlayer mp = playerMap.get(objectName);
			if(mp != null && mp.isPlaying()){
				mp.pause();
			}
		}
	}
	
	public void resumeAll(){
		paused = false;
		for(String objectName: playerMap.keySet()){
			MediaPlayer mp = playerMap.get(objectName);
			if(mp != null && !mp.isPlaying()){
				mp.start();
			}
		}
	}
}
