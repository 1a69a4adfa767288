package com.quatelio;

public final class BuildConfig {
}
