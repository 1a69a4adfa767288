package com.evnora;

public final class R {
}
