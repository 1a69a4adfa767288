// Stand-in for React Native's ReactFindViewUtil (written for this project; not React Native's source).
// The nativeID is kept in a keyed tag on the view.
package com.facebook.react.uimanager.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ReactFindViewUtil {
    private static final int NATIVE_ID_TAG = 0x7e000001;
    private static final Map<OnMultipleViewsFoundListener, Set<String>> listeners = new LinkedHashMap<>();

    public interface OnMultipleViewsFoundListener {
        void onViewFound(View view, String nativeId);
    }

    public static View findView(View root, String nativeId) {
        if (nativeId.equals(root.getTag(NATIVE_ID_TAG))) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), nativeId);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static synchronized void addViewsListener(OnMultipleViewsFoundListener listener, Set<String> ids) {
        listeners.put(listener, ids);
    }

    public static synchronized void removeViewsListener(OnMultipleViewsFoundListener listener) {
        listeners.remove(listener);
    }

    /**
     * React Native has no such method here and learns of rendered views through
     * notifyViewRendered; this stub stores the id and notifies matching listeners in one call.
     */
    public static void setNativeId(View view, String nativeId) {
        view.setTag(NATIVE_ID_TAG, nativeId);
        if (nativeId == null) return;
        Map<OnMultipleViewsFoundListener, Set<String>> snapshot;
        synchronized (ReactFindViewUtil.class) {
            snapshot = new LinkedHashMap<>(listeners);
        }
        for (Map.Entry<OnMultipleViewsFoundListener, Set<String>> e : snapshot.entrySet()) {
            if (e.getValue().contains(nativeId)) e.getKey().onViewFound(view, nativeId);
        }
    }
}
