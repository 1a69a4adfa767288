// Stand-in for React Native's SimpleViewManager (written for this project; not React Native's source).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
