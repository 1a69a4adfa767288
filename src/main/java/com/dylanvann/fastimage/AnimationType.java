/*
 * Names the two animation types by their prop strings. Lookup maps anything except "fade", null
 * included, to NONE.
 */
package com.dylanvann.fastimage;

public enum AnimationType {
  NONE("none"), FADE("fade");
  private String value;

  AnimationType(String value) {

    this.value = value;
  }

  static AnimationType getAnimationType(String value) {
    if (FADE.value.equals(value)) {
      return FADE;
    }
    return NONE;
  }
}
