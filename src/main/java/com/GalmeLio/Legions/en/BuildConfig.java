package com.GalmeLio.Legions.en;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
