package com.dortazo.mihuo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
