/*
 * Holds an image animation's type, duration, start and end values and event type, which parse
 * reads once from React props.
 */
package com.dylanvann.fastimage;

import com.facebook.react.bridge.ReadableMap;

public class FastImageAnimation {
  private AnimationType animationType = AnimationType.NONE;
  private int duration = 0;
  private double from = 0.0;
  private double to = 0.0;
  private String eventType = "";

  public AnimationType getAnimationType () {
    return animationType;
  }

  public int getDuration () {
    return duration;
  }

  public double getFrom() {
    return from;
  }

  public double getTo() {
    return to;
  }

  public String getEventType() {
    return eventType;
  }

  /**
   * Reads each key only if it is present, so missing keys keep the defaults: NONE, 0, 0.0, 0.0 and
   * an empty event type. For example, {animationType: "fade", duration: 300} gives FADE lasting
   * 300, with from and to left at 0.0.
   */
  public static FastImageAnimation parse(ReadableMap reactProps) {
    FastImageAnimation animation = new FastImageAnimation();
    if (reactProps.hasKey("animationType")) {
      animation.animationType = AnimationType.getAnimationType(reactProps.getString("animationType"));
    }
    if (reactProps.hasKey("duration")) {
      animation.duration = reactProps.getInt("duration");
    }
    if (reactProps.hasKey("from")) {
      animation.from = reactProps.getDouble("from");
    }
    if (reactProps.hasKey("to")) {
      animation.to = reactProps.getDouble("to");
    }
    if (reactProps.hasKey("eventType")) {
      animation.eventType = reactProps.getString("eventType");
    }

    return animation;
  }
}
