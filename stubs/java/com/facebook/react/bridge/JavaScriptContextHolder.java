// Stand-in for React Native's JavaScriptContextHolder (written for this project; not React Native's source).
// There is no JS runtime here, so the pointer is 0.
package com.facebook.react.bridge;

public class JavaScriptContextHolder {
    public long get() { return 0; }
}
