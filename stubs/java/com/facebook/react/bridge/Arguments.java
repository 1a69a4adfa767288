// Stand-in for React Native's Arguments (written for this project; not React Native's source).
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() { return new WritableNativeMap(); }

    public static WritableArray createArray() { return new WritableNativeArray(); }
}
