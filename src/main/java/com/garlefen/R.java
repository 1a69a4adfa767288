package com.garlefen;

public final class R {
}
