package com.obbetor.robber;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
