/*
 * Exposes React Native methods that change the current Activity's window. They can make it
 * immersive full-screen, swap its theme, let content draw into the display cutout, and set
 * fitsSystemWindows on a view found by its native ID. Each method posts its work to the UI thread.
 * Enable methods save the prior values in companion fields, and the matching disable methods
 * restore them, doing nothing if nothing was saved. enableImmersion and enableNoLimitCutout share
 * the saved cutout mode, so whichever ran last decides what a disable restores.
 */
package com.ralrira

import android.content.res.Resources
import android.os.Build
import android.view.View
import android.view.WindowManager

import androidx.annotation.RequiresApi

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.util.ReactFindViewUtil
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
class RalriRaModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  companion object {
    const val TAG = "RalriRa"

    /**
     * Shared by all module instances; null until an enable method saves a value, and never reset
     * to null afterwards.
     */
    private var themeResetValue: Resources.Theme? = null
    private var windowLayoutResetParams: Int? = null
    private var systemUiVisibilityResetValue: Int? = null
  }

  @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
  @ReactMethod
  fun enableImmersion() {
    UiThreadUtil.runOnUiThread {
      // Saved before the flags below overwrite it; with no Activity this stays null and
      // disableImmersion skips the restore.
      systemUiVisibilityResetValue = reactContext.currentActivity?.window?.decorView?.systemUiVisibility
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        windowLayoutResetParams = reactContext.currentActivity?.window?.attributes?.layoutInDisplayCutoutMode
      }
      // Lays content out under the status and navigation bars and hides both; the sticky flag lets
      // a swipe show the bars briefly before they hide again.
      currentActivity?.window?.decorView?.systemUiVisibility = (((((View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        or View.SYSTEM_UI_FLAG_FULLSCREEN)
        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

      // The cutout mode and its attribute only exist from API 28 on.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        currentActivity?.window?.setFlags(
          WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
          WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // The attributes are changed and assigned back because the window applies layout changes
        // through its attributes setter.
        val layoutParams = currentActivity?.window?.attributes
        layoutParams?.layoutInDisplayCutoutMode =
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        currentActivity?.window?.attributes = layoutParams
      }
    }
  }

  @ReactMethod
  fun disableImmersion() {
    // Read on the UI thread, after any earlier enable has saved them; the saved values are not
    // cleared, so repeated calls restore the same state.
    UiThreadUtil.runOnUiThread {
    val systemUiVisibilityReset = systemUiVisibilityResetValue
    val windowLayoutReset = windowLayoutResetParams

    if (systemUiVisibilityReset != null) {
      UiThreadUtil.runOnUiThread {
        currentActivity?.window?.decorView?.systemUiVisibility = systemUiVisibilityReset
      }
    }

    if (windowLayoutReset != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        UiThreadUtil.runOnUiThread {
          // Clears the no-limits flag outright, whether or not it was set before the enable call.
          currentActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
          val layoutParams = currentActivity?.window?.attributes
          layoutParams?.layoutInDisplayCutoutMode = windowLayoutReset
          currentActivity?.window?.attributes = layoutParams
        }
      }
    }
    }
  }

  @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
  @ReactMethod
  fun enableImmersionTheme() {
    UiThreadUtil.runOnUiThread {
      // Copies the current theme's attributes into a new Theme object, so later edits to the live
      // theme do not change the saved snapshot.
      themeResetValue = currentActivity?.let { activity -> activity.resources.newTheme().apply { setTo(activity.theme) } }
      currentActivity?.setTheme(R.style.ImmersionTheme)
    }
  }

  @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
  @ReactMethod
  fun disableImmersionTheme() {
    UiThreadUtil.runOnUiThread {
      val value = themeResetValue
      if (value != null) {
        currentActivity?.setTheme(value)
      }
    }
  }

  @ReactMethod
  fun enableNoLimitCutout() {
    UiThreadUtil.runOnUiThread {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Overwrites any cutout mode saved by enableImmersion, so both disable methods then
        // restore this value.
        windowLayoutResetParams =
          reactContext.currentActivity?.window?.attributes?.layoutInDisplayCutoutMode;
        currentActivity?.window?.setFlags(
          WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
          WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        val layoutParams = currentActivity?.window?.attributes
        layoutParams?.layoutInDisplayCutoutMode =
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        currentActivity?.window?.attributes = layoutParams
      }
    }
  }

  @ReactMethod
  fun disableNoLimitCutout() {
    UiThreadUtil.runOnUiThread {
      val windowLayoutReset = windowLayoutResetParams
      if (windowLayoutReset != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          UiThreadUtil.runOnUiThread {
            currentActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            val layoutParams = currentActivity?.window?.attributes
            layoutParams?.layoutInDisplayCutoutMode = windowLayoutReset
            currentActivity?.window?.attributes = layoutParams
          }
        }
      }
    }
  }

  /**
   * findView searches under the window root for a view with this native ID; no match leaves
   * everything unchanged, and any thrown exception is logged and swallowed.
   */
  @ReactMethod
  fun disableFitSystemWindow(nativeViewId: String) {
    UiThreadUtil.runOnUiThread {
      try {
        val root = currentActivity?.window?.decorView?.rootView
        if (root != null) {
          val appView = ReactFindViewUtil.findView(root, nativeViewId)
          appView?.fitsSystemWindows = false
        }
      } catch (e: Exception) {
        LogInstrumentation.d(TAG, "Unable to apply disableFitSystemWindow on view $nativeViewId")
      }
    }
  }

  @ReactMethod
  fun enableFitSystemWindow(nativeViewId: String) {
    // Here the try wraps only the posting of the block, so exceptions raised while it runs on the
    // UI thread are not caught by it.
    try {
      UiThreadUtil.runOnUiThread {
        val root = currentActivity?.window?.decorView?.rootView
        if (root != null) {
          val appView = ReactFindViewUtil.findView(root, nativeViewId)
          appView?.fitsSystemWindows = true
        }
      }
    } catch (e: Exception) {
      LogInstrumentation.d(TAG, "Unable to apply enableFitSystemWindow on view $nativeViewId")
    }
  }

  /**
   * JavaScript reaches this module under this name.
   */
  override fun getName(): String {
    return TAG
  }
}
