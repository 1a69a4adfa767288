package com.evnora;

public final class BuildConfig {
}
