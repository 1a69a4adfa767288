// Stand-in for React Native's ViewGroupManager (written for this project; not React Native's source).
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T, Object> {
}
