package com.alneren.core;

public final class R {
    public static final class font {
    }
    public static final class string {
    }
}
