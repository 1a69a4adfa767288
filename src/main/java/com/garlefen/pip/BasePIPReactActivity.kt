/*
 * Provides a base React Native activity that forwards lifecycle, input, permission and result
 * callbacks to a PIPReactActivityDelegate. The constructor builds that delegate through
 * MainActivityDelegate, using the abstract getMainComponentName. Pause and resume reach the
 * delegate only while PIPNativeModule reports the state "NOT_STARTED". The
 * navigatingToAnotherActivity flag is set when this activity starts another one and cleared on
 * resume, so subclasses can tell that kind of hand-off apart from other backgrounding.
 */
package com.garlefen.pip

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.garlefen.PIPNativeModule

/**
 * Base class for React Native Activities.
 *
 *
 * This base class provides default behavior of React Native Activities, leveraging an instance of
 * [PIPReactActivityDelegate] which it delegates all actions to.
 */
abstract class BasePIPReactActivity : AppCompatActivity, DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    // This delegate does all the real work of the Activity.
    private val mDelegate: PIPReactActivityDelegate?

    protected var navigatingToAnotherActivity: Boolean = false


    /**
     * Reads shared static state. A null state does not equal "NOT_STARTED", so null also keeps
     * pause and resume away from the delegate.
     */
    private fun getCurrentPIPState(): String? {
        return PIPNativeModule.pipState
    }

    override fun startActivity(intent: Intent) {
        // Set before super, so the flag is already true when this activity's onPause runs for the
        // new one.
        navigatingToAnotherActivity = true
        super.startActivity(intent)
    }

    /**
     * Create a delegate
     */
    constructor() : super() {
        // Runs while the superclass constructor is still active, before subclass property
        // initializers have run, so a subclass's getMainComponentName must not rely on its own
        // initialized fields.
        mDelegate = createReactActivityDelegate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate!!.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // The delegate only follows the lifecycle while picture-in-picture has not started.
        if ("NOT_STARTED".equals(getCurrentPIPState())) {
            mDelegate!!.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared whatever the picture-in-picture state is, unlike the delegate call below.
        navigatingToAnotherActivity = false
        if ("NOT_STARTED".equals(getCurrentPIPState())) {
            mDelegate!!.onResume()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mDelegate!!.onWindowFocusChanged(hasFocus)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mDelegate!!.onConfigurationChanged(newConfig)
    }

    protected fun getReactNativeHost(): ReactNativeHost {
        return mDelegate!!.getReactNativeHost()
    }

    protected fun getReactInstanceManager(): ReactInstanceManager? {
        return mDelegate!!.getReactInstanceManager()
    }

    protected fun loadApp(appKey: String?) {
        mDelegate!!.loadApp(appKey)
    }

    override fun onNewIntent(intent: Intent) {
        // The delegate gets the intent first, and super runs only when the delegate reports it
        // unhandled.
        if (!mDelegate!!.onNewIntent(intent)) {
            super.onNewIntent(intent)
        }
    }

    override fun requestPermissions(
        permissions: Array<String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // If no delegate exists, the request is silently dropped.
        if (mDelegate != null) {
            mDelegate!!.requestPermissions((permissions), requestCode, listener)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mDelegate!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Get the main component name.
     */
    abstract fun getMainComponentName(): String?

    private fun createReactActivityDelegate(): PIPReactActivityDelegate? {
        // Passes the subclass's component name to the delegate that loads the React app.
        return MainActivityDelegate(this, getMainComponentName())
    }

    override fun onDestroy() {
        super.onDestroy()
        mDelegate!!.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Because of the short-circuit, super runs only when the delegate returns false. The event
        // is asserted non-null here, while onKeyUp and onKeyLongPress pass it through as is.
        return mDelegate!!.onKeyDown(keyCode, event!!) || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return mDelegate!!.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        return mDelegate!!.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mDelegate!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The delegate decides first. The platform back behaviour runs only if the delegate does
        // not consume the press.
        if (!mDelegate!!.onBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * React Native calls this when JavaScript leaves the back press unhandled. It goes straight to
     * super because this class's onBackPressed would send the press back to the delegate. Any
     * exception is discarded.
     */
    override fun invokeDefaultOnBackPressed() {
        try {
            super.onBackPressed()
        } catch (e: Exception) {
        }
    }

    /**
     * Delegate used by every subclass. It supplies a root view with Fabric turned off.
     */
    class MainActivityDelegate(
        activity: BasePIPReactActivity,
        mainComponentName: String?
    ) : PIPReactActivityDelegate(activity, mainComponentName) {
        override fun createRootView(): ReactRootView {
            val reactRootView: ReactRootView = ReactRootView(getContext())
            reactRootView.setIsFabric(false)
            return reactRootView
        }

        /**
         * Concurrent root stays off, matching the non-Fabric root view created above.
         */
        override fun isConcurrentRootEnabled(): Boolean {
            return false
        }
    }
}
