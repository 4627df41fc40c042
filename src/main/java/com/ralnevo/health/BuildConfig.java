package com.ralnevo.health;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
