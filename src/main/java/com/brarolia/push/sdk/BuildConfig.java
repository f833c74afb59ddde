package com.brarolia.push.sdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
