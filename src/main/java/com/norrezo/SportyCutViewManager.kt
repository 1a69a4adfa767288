/*
 * Registers the native view with React Native under the name SportyCutView and creates one
 * SportyCutView per instance. It forwards each sportyProps map to setSportyUIProp, ignoring the
 * call when either the view or the map is null.
 */
package com.norrezo

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

class SportyCutViewManager() : ViewGroupManager<SportyCutView>() {
    override fun getName(): String {
        return "SportyCutView"
    }

    @ReactProp(name = "sportyProps")
    fun setSportyProps(view: SportyCutView?, props: ReadableMap?) {
        if (props != null && view != null) {
            view.setSportyUIProp(props)
        }
    }
    override fun createViewInstance(reactContext: ThemedReactContext) = SportyCutView(reactContext)
}
