// Stand-in for React Native's NativeModule (written for this project; not React Native's source).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();

    boolean canOverrideExistingModule();
}
