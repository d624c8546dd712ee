package com.torretec.pfnpc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
