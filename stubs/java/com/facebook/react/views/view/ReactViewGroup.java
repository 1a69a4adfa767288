// Stand-in for React Native's ReactViewGroup (written for this project; not React Native's source).
package com.facebook.react.views.view;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactViewGroup extends FrameLayout {
    public ReactViewGroup(Context context) {
        super(context);
        setWillNotDraw(false);
    }
}
