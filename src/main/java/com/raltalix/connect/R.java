package com.raltalix.connect;

public final class R {
}
