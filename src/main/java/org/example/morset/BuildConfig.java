package org.example.morset;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
