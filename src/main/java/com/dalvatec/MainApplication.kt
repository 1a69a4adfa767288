package com.dalvatec

import android.app.Application
import com.dalvatec.utils.NativeToReactModule
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.raltalix.connect.RNConnectSDKPackage
import com.talderio.RNDeviceHelperPackage

/**
 * The application: a ReactApplication whose host registers every package, and which runs the
 * start-up hooks.
 */
class MainApplication : Application(), ReactApplication {
    private val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean = false

        override fun getPackages(): List<ReactPackage> = listOf(
            RNDeviceHelperPackage(),
            RNConnectSDKPackage(getString(R.string.cast_app_id)),
            MainPackage(),
        )
    }

    override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

    override fun onCreate() {
        super.onCreate()
    }

    /** The modules and view managers that no package of their own registers. */
    class MainPackage : ReactPackage {
        override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
            NativeToReactModule(reactContext),
        )

        override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = listOf(
        )
    }
}
