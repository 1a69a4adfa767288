/*
 * Drives the picture-in-picture module end to end on Robolectric activities. Starting a stack
 * launches a PIPActivity that carries the stack id as an extra, button maps become PIPActionButton
 * values, and entering PiP takes effect only after enablePIP. JsOut is redirected only once the
 * PiP activity is set up, so the captured text starts after the start-up output. After the
 * mode-change callback, a broadcast button press must produce exactly a state-change event
 * followed by a button-press event.
 */
package com.garlefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.standin.JsOut;
import com.garlefen.pip.PIPActionButton;
import com.garlefen.pip.PIPActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class PIPNativeModuleTest {
    /**
     * Collects every JS event line written after redirection, and is compared as a whole at the
     * end.
     */
    private final ByteArrayOutputStream js = new ByteArrayOutputStream();

    @After
    public void jsOutBack() {
        JsOut.setOut(null);
    }

    @Test
    public void stackStartsInPipWithItsButtonsAndReportsStateAndPresses() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Declares the PiP system feature on the shadow package manager, so the device reports PiP
        // support.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        ReactApplicationContext context = new ReactApplicationContext(home);
        // The module starts the stack from the current activity, and the started intent is then
        // read from this activity's shadow.
        context.setCurrentActivity(home);
        PIPNativeModule module = new PIPNativeModule(context);
        module.initialize();

        module.startNewPIPStack("PlayerStack", "player-1");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PIPActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("player-1", started.getStringExtra("componentStackId"));
        // Builds the PIPActivity from the very intent that was started, so it sees the
        // componentStackId extra "player-1".
        PIPActivity pip = Robolectric.buildActivity(PIPActivity.class, started).setup().get();
        JsOut.setOut(new PrintStream(js, true)); // after the host's start-up lines

        // One button with request code 1, type "play", title "Play" and icon "ic_play". The
        // equality check below confirms each field lands in PIPActionButton in that order.
        WritableMap button = Arguments.createMap();
        button.putInt("requestCode", 1);
        button.putString("requestType", "play");
        button.putString("actionTitle", "Play");
        button.putString("actionIcon", "ic_play");
        WritableArray buttons = Arguments.createArray();
        buttons.pushMap(button);
        module.updatePIPButtons("player-1", buttons);
        // The button list is read through Companion, so it is held at class level rather than by
        // this module instance.
        assertEquals(new PIPActionButton(1, "play", "Play", "ic_play"), PIPNativeModule.Companion.getPipActionButtons().get(0));

        module.enterPIPMode("player-1");  // PiP not enabled yet: the activity stays as it is
        // Idling the main looper runs the posted work before the mode is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pip.isInPictureInPictureMode());
        module.enablePIP("player-1", true);
        module.enterPIPMode("player-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pip.isInPictureInPictureMode());
        // Right after entering, pipState is "MOUNT_START". The "NATIVE_MOUNTED" state reaches JS
        // only after the onPictureInPictureModeChanged call below.
        assertEquals("MOUNT_START", PIPNativeModule.Companion.getPipState());
        pip.onPictureInPictureModeChanged(true, pip.getResources().getConfiguration());  // as the system does then

        // The broadcast action is "fc.pipbuttonclick" followed by the stack id. Its control_type
        // "play" comes back as the title in onPIPButtonPress, and the stack name and id are added
        // to it.
        pip.sendBroadcast(new Intent("fc.pipbuttonclickplayer-1").putExtra("control_type", "play"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("event onPIPStateChange {\"pipState\":\"NATIVE_MOUNTED\",\"componentStackName\":\"PlayerStack\",\"componentStackId\":\"player-1\"}\n"
                + "event onPIPButtonPress {\"componentStackName\":\"PlayerStack\",\"componentStackId\":\"player-1\",\"title\":\"play\"}\n",
                js.toString());
    }
}
