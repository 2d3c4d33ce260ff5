package com.selmero.invoicing;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
