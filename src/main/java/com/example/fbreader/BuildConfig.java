package com.example.fbreader;

/**
 * The build's constants, as Android's build writes them for a debug build.
 */
public final class BuildConfig {
    private BuildConfig() {}

    public static final boolean DEBUG = true;
}
