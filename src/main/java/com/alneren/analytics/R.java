package com.alneren.analytics;

public final class R {
}
