package com.ellenix;

public final class R {
}
