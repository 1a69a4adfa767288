package com.dream.sports.pluggermodule;

/** R stub class for the library */
public final class R {

  private R() {}
}
