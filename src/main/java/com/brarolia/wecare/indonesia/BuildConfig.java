package com.brarolia.wecare.indonesia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
