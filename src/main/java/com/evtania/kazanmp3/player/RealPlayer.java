/*
 * Runs on its own thread and plays 16-bit PCM: run() takes BufHolder chunks from the shared
 * Statics.queue and writes them to a streaming AudioTrack until stopThread() sets the stop flag,
 * while pauseThread() halts or resumes output.
 */
package com.evtania.kazanmp3.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.evtania.kazanmp3.Statics;
import com.evtania.kazanmp3.player.data.BufHolder;

public class RealPlayer extends Thread {

    private final String TAG = "com.kazan.evtaNia.player.RealPlayer";

    private AudioTrack player;
    private int bufferSize;
    /**
     * Volatile so a flag set from another thread is seen by run() on its next pass.
     */
    private volatile boolean stop = false;
    private volatile boolean pause = false;

    public RealPlayer(int bufferSize) {
        this.bufferSize = bufferSize;
        // The output is 44100 Hz stereo 16-bit PCM in stream mode, with bufferSize given in bytes.
        player = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                AudioTrack.MODE_STREAM);
    }

    public void check() {
        Log.e(TAG, "Queu size = " + Integer.toString(Statics.queue.size()));
    }

    public synchronized void stopThread() {
        stop = true;
    }

    public synchronized void pauseThread(boolean res) {
        pause = res;
        if(res) {
            this.player.pause();
        } else {
            this.player.play();
        }
    }

    @Override
    public void run() {
        player.play();

        // An empty queue makes this loop spin without sleeping.
        while(!stop) {

            if(!pause) {
                BufHolder buf = checkData();
                // Only the first size shorts are written, so a chunk may fill part of its array.
                if(buf!=null)
                    this.player.write(buf.buf, 0, buf.size);
            }


        }
        player.stop();
        player.release();
    }

    private synchronized BufHolder checkData() {
        // Peeking first returns null on an empty queue.
        BufHolder buf = (BufHolder) Statics.queue.peek();
        if(buf != null)
            buf = (BufHolder) Statics.queue.poll();

        return buf;
    }

}
