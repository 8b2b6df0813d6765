package com.sytero.kuaidi.view;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
