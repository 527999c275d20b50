package com.renvevex.billing.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
