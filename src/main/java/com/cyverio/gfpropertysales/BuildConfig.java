package com.cyverio.gfpropertysales;

    public final class BuildConfig {
            public final static boolean DEBUG = false;
    }
