package com.elvodex.livewallpaper.deep_space.lite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
