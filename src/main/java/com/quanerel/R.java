package com.quanerel;

public final class R {}
