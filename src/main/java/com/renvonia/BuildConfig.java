package com.renvonia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
