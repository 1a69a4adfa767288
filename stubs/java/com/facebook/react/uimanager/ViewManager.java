// Stand-in for React Native's ViewManager (written for this project; not React Native's source).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.util.ReactFindViewUtil;

import java.util.Map;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /**
     * Only builds the view and sets its id, unlike React Native, which also applies initial props.
     */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    public void onDropViewInstance(T view) {}

    public Map<String, Integer> getCommandsMap() { return null; }

    public void receiveCommand(T root, int commandId, ReadableArray args) {}

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() { return null; }

    @ReactProp(name = "nativeID")
    public void setNativeId(T view, String nativeId) {
        ReactFindViewUtil.setNativeId(view, nativeId);
    }
}
