package com.zensavel;

public final class R {
  private R() {}
}
