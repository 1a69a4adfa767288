package com.dalvatec

import android.app.Application
import com.dalvatec.utils.NativeToReactModule
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.garlefen.PIPNativeModule
import com.norrezo.NorreZoViewManager
import com.norrezo.SportyCutViewManager
import com.norrezo.SportyShapeViewManager
import com.quanerel.RNDeeplinkModule
import com.ralrira.RalriRaModule
import com.solvatia.SolvaTiaModule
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
            PIPNativeModule(reactContext),
            RalriRaModule(reactContext),
            SolvaTiaModule(reactContext),
            RNDeeplinkModule(reactContext),
        )

        override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = listOf(
            NorreZoViewManager(),
            SportyShapeViewManager(),
            SportyCutViewManager(),
        )
    }
}
