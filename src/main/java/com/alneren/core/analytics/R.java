package com.alneren.core.analytics;

public final class R {
}
