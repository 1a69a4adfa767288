package com.dalvatec;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

/**
 * Class responsible of loading Flipper inside your React Native application.
 */
public class ReactNativeFlipper {
  /**
   * Does nothing, so no Flipper setup runs when this is called.
   */
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {

  }
}
