package com.alneren.video.ads;

public final class BuildConfig {
}
