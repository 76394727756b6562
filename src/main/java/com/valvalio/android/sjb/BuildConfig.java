package com.valvalio.android.sjb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
