package com.telnedex.multiwindow.full;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
