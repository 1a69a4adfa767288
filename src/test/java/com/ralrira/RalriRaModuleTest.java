/*
 * Exercises the module's window controls on the current activity. Enabling immersion sets the
 * sticky immersive, fullscreen and hide-navigation flags and the short-edges cutout mode.
 * Disabling it restores the earlier system UI flags and leaves FLAG_LAYOUT_NO_LIMITS unset. The
 * theme pair toggles windowFullscreen in the activity theme. The fit-system-window pair finds its
 * view by the React native id "player", and a call with an unknown id is also made.
 */
package com.ralrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.util.ReactFindViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RalriRaModuleTest {
    @Test
    public void immersionThemeCutoutAndFitSystemWindowsOnTheCurrentActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View content = new View(activity);
        // The native id is how enableFitSystemWindow and disableFitSystemWindow find this content
        // view.
        ReactFindViewUtil.setNativeId(content, "player");
        activity.setContentView(content);
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.setCurrentActivity(activity);
        RalriRaModule module = new RalriRaModule(context);
        View decor = activity.getWindow().getDecorView();
        // Saved so the test can check that disabling immersion restores the exact earlier flags,
        // not just clears three bits.
        int before = decor.getSystemUiVisibility();

        module.enableImmersion();
        // Masking compares only these three bits, since other system UI flags may be set as well.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                decor.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        module.disableImmersion();
        assertEquals(before, decor.getSystemUiVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        module.enableImmersionTheme();
        // The theme is read back through obtainStyledAttributes, and each TypedArray is recycled
        // after use.
        TypedArray theme = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        assertTrue(theme.getBoolean(0, false));
        theme.recycle();
        module.disableImmersionTheme();
        theme = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        assertFalse(theme.getBoolean(0, false));
        theme.recycle();

        module.enableFitSystemWindow("player");
        assertTrue(content.getFitsSystemWindows());
        module.disableFitSystemWindow("player");
        // The unknown id goes through without an exception, and the "player" view stays at false.
        module.disableFitSystemWindow("no-such-view");
        assertFalse(content.getFitsSystemWindows());
    }
}
