package com.talderio;

public final class R {}
