/*
 * Exposes SportyShapeView to React Native under that name, creating one view per instance and
 * passing each sportyProps map to it.
 */
package com.norrezo

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import javax.annotation.Nullable

class SportyShapeViewManager : ViewGroupManager<SportyShapeView>() {

    override fun getName(): String {
        return "SportyShapeView"
    }

    @ReactProp(name = "sportyProps")
    fun setSportyProps(view: SportyShapeView?, @Nullable props: ReadableMap?) {
        // A null map is ignored, so the view keeps its last shape.
        if (props == null || view == null) return
        view.setSportyUIProp(props)
    }

    override fun createViewInstance(reactContext: ThemedReactContext): SportyShapeView {
        return SportyShapeView(reactContext)
    }
}
