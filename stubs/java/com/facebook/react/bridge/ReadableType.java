// Stand-in for React Native's ReadableType (written for this project; not React Native's source).
package com.facebook.react.bridge;

public enum ReadableType { Null, Boolean, Number, String, Map, Array }
