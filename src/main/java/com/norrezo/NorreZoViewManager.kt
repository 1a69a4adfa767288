/*
 * Registers SportyShapeView with React Native as the native view "NorreZoView", creating one view
 * per instance and passing the sportyProps map on to it.
 */
package com.norrezo

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

class NorreZoViewManager : ViewGroupManager<SportyShapeView>(){
  override fun getName(): String {
    return "NorreZoView"
  }

  override fun createViewInstance(reactContext: ThemedReactContext): SportyShapeView {
    return SportyShapeView(reactContext)
  }

  @ReactProp(name = "sportyProps")
  fun setSportyProps(view: SportyShapeView?, props: ReadableMap?) {
    // A null map, as when the prop is removed, is ignored, so the view keeps whatever settings it
    // last received.
    if (props != null) {
      view?.setSportyUIProp(props)
    }
  }
}
