/*
 * Pairs a 16-bit sample array with its count of valid samples.
 */
package com.evtania.kazanmp3.player.data;

public class BufHolder {

    public short[] buf;
    public int size;

    public BufHolder(short[] buf, int size) {
        this.buf = buf;
        this.size = size;
    }
}
