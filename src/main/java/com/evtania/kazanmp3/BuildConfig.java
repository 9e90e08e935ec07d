package com.evtania.kazanmp3;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
