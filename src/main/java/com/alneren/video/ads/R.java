package com.alneren.video.ads;

public final class R {
  public static final class id {
  }
  public static final class layout {
    public static int videoPlayerLayout=0x7f0d0033;
  }
}
