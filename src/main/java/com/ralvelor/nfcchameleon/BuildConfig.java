package com.ralvelor.nfcchameleon;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
