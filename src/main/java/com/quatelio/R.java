package com.quatelio;

public final class R {
}
