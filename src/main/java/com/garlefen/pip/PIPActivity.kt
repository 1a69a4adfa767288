/*
 * Hosts a React component stack in its own activity and moves it in and out of picture-in-picture.
 * The stack name and id come from PIPNativeModule's companion, and the name is also the component
 * to render. Between onStart and onStop the activity keeps two receivers registered. One takes the
 * app-wide messages from sendPipMessage. The other, whose action ends with this stack's id, takes
 * presses on the picture-in-picture buttons. Every attempt to enter goes through canEnterPip, and
 * each mode change is reported to JavaScript through the module's emit functions.
 */
package com.garlefen.pip

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle

import com.garlefen.PIPNativeModule

open class PIPActivity : BasePIPReactActivity() {
    private var inPipMode: Boolean = false

    private val controlTypeExtra = "control_type"

    private var stackName: String = ""
    private var stackId: String = ""

    companion object {
        private val senderIdExtra = "fc.sender.id"
                private val pipMessageAction = "fc.pipmessage"
        private val pipMessageTypeExtra = "fc.pipmessage.type"
        private val buttonClickAction = "fc.pipbuttonclick"
        /**
         * Sends an implicit broadcast that every registered PIPActivity receives; each one decides
         * from the type, and for CLOSE_PIP also from the sender, whether to act.
         */
        fun sendPipMessage(context: Context, senderCode: String, pipMessageType: PIPMessageType) {
            val intent = Intent(pipMessageAction).apply {
                putExtra(senderIdExtra, senderCode)
                putExtra(pipMessageTypeExtra, pipMessageType.name)
            }
            context.sendBroadcast(intent)
        }

    }

    /**
     * Reads the companion again, so the returned name does not depend on onCreate having run
     * first.
     */
    override fun getMainComponentName(): String {
        loadStackInfo()
        return stackName
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadStackInfo()
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // The lifecycle falls back to CREATED after onStop, which is how this check tells a
        // stopped activity apart from one that is only paused in picture-in-picture.
        if (lifecycle.currentState == Lifecycle.State.CREATED) {
            // Activity was stopped while in Picture-in-Picture, destroy and remove this task.
            finishAndRemoveTask()
        }
        this.inPipMode = isInPictureInPictureMode
        // Entering reports NATIVE_MOUNTED; leaving reports UNMOUNT_START, then NOT_STARTED after
        // the 100 ms main-thread delay below.
        PIPNativeModule.emitPipStateChange(stackName, stackId, if(isInPictureInPictureMode) "NATIVE_MOUNTED" else "UNMOUNT_START")
        if(!isInPictureInPictureMode) {
            val pipActivity = this
            Handler(Looper.getMainLooper()).postDelayed({
                PIPNativeModule.emitPipStateChange(pipActivity.stackName, pipActivity.stackId, "NOT_STARTED")
            }, 100)
        }
    }


    /**
     * Only CLOSE_PIP checks the sender, so START_PIP and UPDATE_PIP_BUTTONS act on every
     * PIPActivity that currently has this receiver registered.
     */
    private val messageReceiver =  object : BroadcastReceiver() {
        @RequiresApi(Build.VERSION_CODES.TIRAMISU)
        override fun onReceive(context: Context, intent: Intent) {
            val senderId = intent.getStringExtra(senderIdExtra);
            val pipMessageType = intent.getStringExtra(pipMessageTypeExtra);
            Log.println(Log.INFO, "MessageReceiver", "$ $pipMessageType $inPipMode $stackId")
            when (pipMessageType) {
                "START_PIP" ->
                    enterPipModeIfAllowed();

                "UPDATE_PIP_BUTTONS" ->
                    if (canEnterPip()) {
                        // New buttons are pushed only when entry would be allowed; otherwise the
                        // updated list waits for the next buildPipParams call.
                        this@PIPActivity.setPictureInPictureParams(buildPipParams())
                    }

                "CLOSE_PIP" ->
                    if (inPipMode && senderId != stackId) {
                        // Acts only while in picture-in-picture and only when the message came
                        // from another stack, so a sender never closes its own window.
                        this@PIPActivity.finish();
                    }
            }
        }
    }

    /**
     * Its action includes stackId, matching the PendingIntents that this activity builds, so it
     * receives presses only on its own buttons.
     */
    private val buttonClickReceiver =  object : BroadcastReceiver() {
        @RequiresApi(Build.VERSION_CODES.TIRAMISU)
        override fun onReceive(context: Context, intent: Intent) {
            // Missing, empty or blank types are ignored; any other value is forwarded under the
            // button title key.
            val controlType = intent.getStringExtra(controlTypeExtra) ?: return;
            if(!controlType.isNullOrEmpty() && !controlType.isNullOrBlank()) {
                PIPNativeModule.emitButtonPress(stackName, stackId, controlType)
            }
        }
    }

    /**
     * Chooses RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED from the exported argument; both calls in
     * onStart pass false.
     */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private fun registerReceiverCompat(
        context: Context,
        broadcastReceiver: BroadcastReceiver?,
        filter: IntentFilter,
        exported: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && context.applicationContext.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On Android 14+ with targetSdk 14+, an explicit exported/non-exported flag is required.
            if (exported) {
                ContextCompat.registerReceiver(
                    context,
                    broadcastReceiver,
                    filter,
                    ContextCompat.RECEIVER_EXPORTED)
            } else {
                ContextCompat.registerReceiver(
                    context,
                    broadcastReceiver,
                    filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED)
            }
        } else {
            ContextCompat.registerReceiver(context, broadcastReceiver, filter,
                if (exported) ContextCompat.RECEIVER_EXPORTED else ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }
    /**
     * Shared by START_PIP messages and onUserLeaveHint; MOUNT_START is only stored, and the mode
     * change that follows emits NATIVE_MOUNTED.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun enterPipModeIfAllowed() {
        if (canEnterPip()) {
            PIPNativeModule.pipState = "MOUNT_START"
            this@PIPActivity.enterPictureInPictureMode(buildPipParams())
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun buildActions(): List<RemoteAction> {
        val actionList: ArrayList<RemoteAction> = arrayListOf()
        // Builds one RemoteAction per button, in list order. PendingIntents count as equal when
        // action and request code match, and extras are ignored. So two buttons with the same
        // requestCode would share the first one's control type, while distinct codes keep them
        // apart.
        PIPNativeModule.pipActionButtons.forEach { action ->
            val intent = PendingIntent.getBroadcast(
                this,
                action.requestCode,
                Intent(buttonClickAction + stackId).putExtra(controlTypeExtra, action.requestType),
                PendingIntent.FLAG_IMMUTABLE
            )
            // getIdentifier looks up actionIcon as a drawable name in this app's package.
            val icon = Icon.createWithResource(
                this,
                resources.getIdentifier(action.actionIcon, "drawable", packageName)
            )
            // actionTitle is used both as the title and as the content description.
            actionList.add(RemoteAction(icon, action.actionTitle, action.actionTitle, intent))
        }
        return actionList
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun buildAspectRatio(): Rational {
        // A fixed 16:9, about 1.78, which lies inside the platform's allowed range of 1:2.39 to
        // 2.39:1.
        return Rational(16, 9)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun buildPipParams(): PictureInPictureParams {
        val pipParams = PictureInPictureParams.Builder().apply {
            setActions(buildActions())
            setAspectRatio(buildAspectRatio())
        }.build()
        return pipParams
    }

    /**
     * Copies the companion's current stack. It runs in onCreate, before onStart, so the button
     * receiver's action carries the right id.
     */
    private fun loadStackInfo() {
        try {
            stackName = PIPNativeModule.currentStackName
            stackId = PIPNativeModule.currentStackId

        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun canEnterPip(): Boolean {
        val isSystemPipAvailable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        } else {
            packageManager
                .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        }
        val isPipEnabled = !isPipRestricted()
        val targetSdkSupports = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
        val enteredPipWithButton = isPictureInPictureAllowed()

        return isSystemPipAvailable && isPipEnabled && targetSdkSupports && enteredPipWithButton && PIPNativeModule.isPipEnabled
    }
    // The platform keeps picture-in-picture off on low-RAM devices.
    private fun isPipRestricted(): Boolean =
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice

    /**
     * Open so that a subclass can replace the app-op check; any mode other than MODE_ALLOWED
     * counts as not allowed.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    open fun isPictureInPictureAllowed(): Boolean {
        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
            android.os.Process.myUid(),
            packageName
        )
        return mode == AppOpsManager.MODE_ALLOWED
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop. An activity in picture-in-picture is paused, not
        // stopped, so both receivers stay live while the window is shown.
        registerReceiverCompat(this, buttonClickReceiver, IntentFilter(buttonClickAction + stackId), false)
        registerReceiverCompat(this, messageReceiver, IntentFilter(pipMessageAction), false)

    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun onStop() {
        super.onStop()
        this.unregisterReceiver(buttonClickReceiver)
        this.unregisterReceiver(messageReceiver)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        enterPipModeIfAllowed()
    }
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            // Saved under the same keys that startNewPIPStack uses for the extras on the launching
            // intent.
            putString(PIPNativeModule.stackNameKey, stackName)
            putString(PIPNativeModule.stackIdKey, stackId)
        }
    }


}
