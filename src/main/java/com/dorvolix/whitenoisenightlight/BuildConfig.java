package com.dorvolix.whitenoisenightlight;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
