// Stand-in for React Native's ReactApplication (written for this project; not React Native's source).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
