package com.dream.sports.experiment;

/** R stub class for the library */
public final class R {

  private R() {}
}
