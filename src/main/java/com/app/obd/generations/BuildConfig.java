package com.app.obd.generations;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
