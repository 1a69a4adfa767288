// Stand-in for React Native's DefaultHardwareBackBtnHandler (written for this project; not React Native's source).
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
