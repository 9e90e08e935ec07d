/*
 * Holds one region's MP3 file, opened from the cache through a buffered stream into a JLayer
 * Bitstream and Decoder, along with byte and short work buffers. It also holds a small state
 * machine with a gain value that playTrack, stopTrack and disableTrack move between.
 */
package com.evtania.kazanmp3.player.data;

import android.content.Context;
import android.util.Log;

import com.evtania.kazanmp3.Statics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;

public class Track {

    private final String TAG = Track.class.getCanonicalName();

    public static final int IS_STARTING = 0;
    public static final int IS_PLAYING = 1;
    public static final int IS_STOPPING = 2;
    public static final int IS_DISABLED = 3;

    public String innerFileName;
    public float gainK, gainLimmiter;
    public boolean isGidPlaying, isGidTrack;
    public int state;
    public InputStream stream;
    public Bitstream bitstream;
    public Decoder decoder;
    public byte[] buff;
    public short shortBuff[];

    public Track(Context context, String fileName, float gainLimmiter, int bufferSize) throws IllegalArgumentException {
        // The file name is the md5 of BASE_DOMEN plus the given name, inside Statics.cachePath.
        innerFileName = Statics.cachePath + File.separator
                + Statics.md5(Statics.BASE_DOMEN + fileName);
        this.gainLimmiter = gainLimmiter;
        this.gainK = 0;
        this.isGidPlaying = false;
        // A new track stays silent until playTrack moves it to IS_STARTING.
        this.state = IS_DISABLED;
        this.buff = new byte[bufferSize];
        // It holds half as many shorts as buff has bytes, two bytes per sample; for example, 4096
        // bytes give 2048 shorts.
        this.shortBuff = new short[bufferSize/2];

        try {
            InputStream streamTemp = new FileInputStream(innerFileName);
            Log.e(TAG, "bufferSize = "+bufferSize);
            this.stream = new BufferedInputStream(streamTemp, bufferSize);
            this.bitstream = new Bitstream(this.stream);
            this.decoder = new Decoder();
        } catch (IOException e) {
            stream = null;
            // A file that can't be opened surfaces as IllegalArgumentException, not IOException.
            throw new IllegalArgumentException("No such file in assets");
        }
    }

    public void playTrack(boolean withGid) {

        isGidPlaying = withGid;

        // Restarting from IS_STOPPING keeps the current gainK. Coming from IS_DISABLED resets it
        // to 0. A track already starting or playing only updates isGidPlaying.
        if (state == IS_STOPPING) state = IS_STARTING;
        else if (state == IS_DISABLED) {
            state = IS_STARTING;
            gainK = 0;
        }
    }

    public void stopTrack() {
        if (state == IS_STARTING || state == IS_PLAYING) {
            state = IS_STOPPING;
        }
    }

    public void disableTrack() {
        // Disabling skips IS_STOPPING and sets gainK straight to the limiter value.
        gainK = gainLimmiter;
        state = IS_DISABLED;
    }
}
