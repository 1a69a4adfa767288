// Stand-in for React Native's Callback (written for this project; not React Native's source).
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
