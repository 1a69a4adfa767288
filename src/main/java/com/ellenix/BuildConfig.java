package com.ellenix;

public final class BuildConfig {
}
