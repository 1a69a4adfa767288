package com.dorvero.viewability;

public final class BuildConfig {
}
