// Stand-in for React Native's ReadableMapKeySetIterator (written for this project; not React Native's source).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
