/*
 * Bridges React Native calls to the picture-in-picture activity and sends that activity's events
 * back to JavaScript. All state lives in the companion object, so every module instance shares it
 * and PIPActivity reads it directly. startNewPIPStack records the stack name and id before
 * launching the activity, which copies them when it is created. updatePIPButtons replaces the
 * button list, then broadcasts a message telling the activity to rebuild its parameters. enablePIP
 * sets the flag the activity checks before entering picture-in-picture.
 */
package com.garlefen

import android.content.Intent
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.garlefen.pip.PIPActionButton
import com.garlefen.pip.PIPActivity
import com.garlefen.pip.PIPMessageType
import com.garlefen.utils.Converters

class PIPNativeModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = NAME

    override fun initialize() {
        super.initialize()
        // Stored in the companion so the static emit functions, which the activity calls, can
        // reach it; any event emitted before this runs is dropped by the safe call.
        eventEmitter = reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
    }

    companion object {
        const val NAME = "GarleFen"
        private var enablePIP : Boolean = false
        private var eventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter? = null
        private val PIP_STATE_CHANGE = "onPIPStateChange";
        private val PIP_BUTTON_PRESS = "onPIPButtonPress";
        private val PIP_COMPONENT_STACK_NAME = "componentStackName"
        private val PIP_COMPONENT_STACK_ID = "componentStackId"
        private val PIP_STATE = "pipState"
        private val PIP_BUTTON_TITLE = "title"
        /**
         * Each startNewPIPStack overwrites these; an activity that has already loaded them keeps
         * its own copies.
         */
        var currentStackName : String = ""
        var currentStackId: String = ""
        var pipActionButtons : ArrayList<PIPActionButton> = arrayListOf()
        /**
         * Holds the last state passed to emitPipStateChange, or MOUNT_START, which the activity
         * writes just before it asks to enter picture-in-picture.
         */
        private var currentPIPState : String = "NOT_STARTED"

        val isPipEnabled : Boolean
            get() = enablePIP

        val buttonTitleKey : String
            get(){
                return PIP_BUTTON_TITLE
            }

        var pipState : String
            get(){
                return currentPIPState
            }
            set(value) {
                currentPIPState = value
            }

        val stackIdKey : String
            get(){
                return PIP_COMPONENT_STACK_ID
            }

        val stackNameKey : String
            get(){
                return PIP_COMPONENT_STACK_NAME
            }

        val pipStateKey : String
            get() {
                return PIP_STATE
            }

        fun emitButtonPress(stackName : String, stackId: String, button : String) {
            val data = HashMap<String,String>()
            data[stackNameKey] = stackName
            data[stackIdKey] = stackId
            data[buttonTitleKey] = button
            eventEmitter?.emit(PIP_BUTTON_PRESS, Converters.toWritableMap(data))
        }

        /**
         * Also writes pipState, so the companion follows the states sent, for example
         * UNMOUNT_START and then NOT_STARTED 100 ms later on leaving.
         */
        fun emitPipStateChange(stackName: String, stackId: String, pipState: String) {
            Log.println(Log.INFO, PIP_STATE_CHANGE, "$stackName $pipState ")
            val data = HashMap<String,String>()
            data[stackNameKey] = stackName
            data[stackIdKey] = stackId
            data[pipStateKey] = pipState
            this.pipState = pipState
            eventEmitter?.emit(PIP_STATE_CHANGE, Converters.toWritableMap(data))
        }
    }

    @ReactMethod
    fun enablePIP(stackId: String, enablePIP: Boolean) {
        Companion.enablePIP = enablePIP
    }

    @ReactMethod
    fun enterPIPMode(stackId: String) {
        // The broadcast carries stackId as its sender, but the activity's START_PIP handling does
        // not look at the sender.
        PIPActivity.sendPipMessage(reactApplicationContext, stackId, PIPMessageType.START_PIP);
    }

    @ReactMethod
    fun startNewPIPStack(stackName: String, stackId: String) {
        currentStackId = stackId
        currentStackName  = stackName
        val intent = Intent(reactApplicationContext.currentActivity, PIPActivity::class.java).apply {
            putExtra(PIP_COMPONENT_STACK_NAME, stackName)
            putExtra(PIP_COMPONENT_STACK_ID, stackId)
        }
        // Needs a current activity; if there is none, the !! throws NullPointerException.
        reactApplicationContext.currentActivity!!.startActivity(intent)
    }

    @ReactMethod
    fun updatePIPButtons(stackId: String, pipButtonArray: ReadableArray) {
        // Replaces the whole list; the activity reads it the next time it builds its
        // picture-in-picture params.
        pipActionButtons = Converters.toPipActionButtons(pipButtonArray)
        PIPActivity.sendPipMessage(reactApplicationContext, stackId, PIPMessageType.UPDATE_PIP_BUTTONS)
    }

}
