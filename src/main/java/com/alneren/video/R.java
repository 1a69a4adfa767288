package com.alneren.video;

public final class R {
  public static final class color {
    public static int colorId=2131099864;
  }

  public static final class dimen {
  }

  public static final class drawable {
    public static int drawableId = 2131231563;
  }

  public static final class mipmap {
  }

  public static final class string {
    public static int stringId=2131886416;
  }
}
