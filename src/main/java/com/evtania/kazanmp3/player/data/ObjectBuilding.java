package com.evtania.kazanmp3.player.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds at most one Track per region id and forwards play, stop and disable calls to it.
 */
public class ObjectBuilding {

    private int bufferSize;
    private Map<Integer, Track> musicList;
    private Context context;

    public ObjectBuilding(Context context, int bufferSize) {
        this.bufferSize = bufferSize;
        this.context = context;
        musicList = new HashMap<>();
    }

    /**
     * Method for adding track file
     * @param regionNum - region id
     * @param trackName
     * @param gainLimitter
     * @throws IllegalArgumentException
     */
    public void addTrack(int regionNum, String trackName, float gainLimitter) throws IllegalArgumentException {

        // Ids must be unique; adding an id twice throws instead of replacing the track.
        if (isTrackExist(regionNum)) throw new IllegalArgumentException("Region already has been added");
        if (gainLimitter<0 || gainLimitter>1) throw new IllegalArgumentException("Gain limitter range must be within 0-1");

        Track track;

        // Track reports a missing cached file as IllegalArgumentException; it is rethrown with
        // this class's own message.
        try {
            track = new Track(context, trackName, gainLimitter, bufferSize);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("No such file for treck");
        }

        musicList.put(regionNum, track);
    }

    /**
     * Metod for play track
     * @param regionNum - region id
     * @param isGidPlaying - is it GID in this region
     * @throws IllegalArgumentException
     */
    synchronized public void playRegion(int regionNum, boolean isGidPlaying) throws IllegalArgumentException {

        // Unknown region ids throw rather than being ignored, and the same holds for stop and
        // disable.
        if (!isTrackExist(regionNum)) throw new IllegalArgumentException("No such region");
        Track track = musicList.get(regionNum);
        track.playTrack(isGidPlaying);
    }

    /**
     * Method for stop playing in specific region
     * @param regionNum
     * @throws IllegalArgumentException
     */
    synchronized public void stopRegion(int regionNum) throws IllegalArgumentException {

        if (!isTrackExist(regionNum)) throw new IllegalArgumentException("No such region");
        Track track = musicList.get(regionNum);
        track.stopTrack();
    }

    /**
     * Method for fast disable region
     * @param regionNum
     * @throws IllegalArgumentException
     */
    synchronized public void disableRegion(int regionNum) throws IllegalArgumentException {

        if (!isTrackExist(regionNum)) throw new IllegalArgumentException("No such region");
        Track track = musicList.get(regionNum);
        track.disableTrack();
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect this object.
     */
    public Map<Integer, Track> getMusicList() { return musicList; }

    private boolean isTrackExist(int regionName) {
        return musicList.get(regionName) != null;
    }
}
