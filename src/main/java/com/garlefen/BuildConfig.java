package com.garlefen;

public final class BuildConfig {
}
