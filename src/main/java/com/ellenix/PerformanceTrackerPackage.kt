/*
 * Registers the tracker with React Native. It supplies one native module and one view manager. The
 * module info map and getModule both use the key "PerformanceTrackerModule", so the name must
 * change in both places together. The module info marks the module as a non-Turbo, non-C++ module
 * that has constants and is not eagerly initialized.
 */
package com.ellenix

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.uimanager.ViewManager

class PerformanceTrackerPackage : TurboReactPackage()
{
    private companion object
    {
        // With hasConstants true and both isCxxModule and isTurboModule false, the module is
        // served through the legacy bridge path rather than as a TurboModule.
        fun createModuleInfos(): Map<String, ReactModuleInfo>
        {
            // name, className, canOverrideExistingModule, needsEagerInit, hasConstants, isCxxModule, isTurboModule
            return hashMapOf(
                "PerformanceTrackerModule" to ReactModuleInfo(
                    "PerformanceTrackerModule",
                    "PerformanceTrackerModule",
                    false,
                    false,
                    true,
                    false,
                    false))
        }
    }

    /**
     * The view manager list has exactly one entry, built fresh on each call.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>>
    {
        return mutableListOf(PerformanceTrackerViewManager())
    }

    /**
     * Any name other than the registered key yields null, so a mismatched name leaves the module
     * unavailable.
     */
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule?
    {
        return when (name)
        {
            "PerformanceTrackerModule" -> PerformanceTrackerModule(reactContext)
            else -> null
        }
    }

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider
    {
        // The lambda rebuilds the info map each time the provider is queried.
        return ReactModuleInfoProvider { createModuleInfos() }
    }
}
