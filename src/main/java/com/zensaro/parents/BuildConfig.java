package com.zensaro.parents;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
