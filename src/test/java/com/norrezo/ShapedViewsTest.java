/*
 * Renders each shaped view into a real bitmap and checks the colour of chosen pixels. The
 * RasterGraphics shadows from @Config replace Robolectric's canvas, so drawing writes actual
 * pixels. Each test builds a view through its manager, applies a props map with setSportyProps,
 * and uses draw to lay it out at 100x60 inside a FrameLayout. The points checked are a border band
 * near an edge, the fill in the middle, and a transparent spot where a corner is rounded or cut
 * away.
 */
package com.norrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testutil.RasterGraphics;

/** Each shaped view, made by its manager with sportyProps, drawn by its parent into a bitmap (density 1: 1 dp = 1 px). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RasterGraphics.RasterCanvas.class, RasterGraphics.RasterRecordingCanvas.class,
        RasterGraphics.OffsetPath.class})
public class ShapedViewsTest {
    // A set-up activity is needed to build the themed React context the managers create views
    // with.
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ThemedReactContext context = new ThemedReactContext(new ReactApplicationContext(activity), activity);

    // Builds a bridge array from mixed items. Strings are pushed as strings, and anything else
    // must be a Number and is pushed as a double, so 20 becomes 20.0.
    private static WritableArray array(Object... items) {
        WritableArray array = Arguments.createArray();
        for (Object item : items) {
            if (item instanceof String) array.pushString((String) item);
            else array.pushDouble(((Number) item).doubleValue());
        }
        return array;
    }

    /** Lays the view out at 100x60 in a parent, draws the parent, returns the pixels. */
    private static Bitmap draw(View view) {
        FrameLayout parent = new FrameLayout(view.getContext());
        parent.addView(view, new ViewGroup.LayoutParams(100, 60));
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 60);
        // ARGB_8888 keeps the alpha channel, so cut or rounded corners read back as 0 and the
        // gradient start keeps alpha 0x80.
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void sportyShapeViewDrawsBorderAndFillWithRoundedCorners() {
        SportyShapeViewManager manager = new SportyShapeViewManager();
        SportyShapeView view = manager.createView(1, context);
        WritableMap props = Arguments.createMap();
        props.putString("backgroundColor", "#00FF00");
        // An eight-digit colour is read as RRGGBBAA here, so this is opaque red, matching the
        // 0xFFFF0000 border pixel. The six-digit fill is opaque green.
        props.putString("borderBgColor", "#FF0000FF");
        // At density 1 a border of 4 is 4 px. Row 1 at x=50 lies inside the band, and the left
        // padding becomes 4, so content sits inside the border. With a corner radius of 12, pixel
        // (1,1) falls outside the curve.
        props.putDouble("border", 4);
        props.putDouble("cornerRadius", 12);
        manager.setSportyProps(view, props);
        Bitmap bitmap = draw(view);
        assertEquals(0xFFFF0000, bitmap.getPixel(50, 1));   // border band
        assertEquals(0xFF00FF00, bitmap.getPixel(50, 30));  // inner fill
        assertEquals(0, bitmap.getPixel(1, 1));             // outside the rounded corner
        assertEquals(4, view.getPaddingLeft());
    }

    @Test
    public void sportyCutViewDrawsTheCutShape() {
        SportyCutViewManager manager = new SportyCutViewManager();
        SportyCutView view = manager.createView(2, context);
        WritableMap props = Arguments.createMap();
        props.putString("backgroundColor", "#0000FF");
        props.putString("borderBgColor", "#FFFF00");
        props.putDouble("border", 2);
        // Only the first of the four cut values is non-zero. Pixel (5,5) near the top left then
        // reads as transparent, so that value cuts the top-left corner.
        props.putArray("cut", array(20, 0, 0, 0));
        manager.setSportyProps(view, props);
        Bitmap bitmap = draw(view);
        assertEquals(0, bitmap.getPixel(5, 5));              // cut off at the top left
        // With a 2 px border, row 0 at x=50 is the yellow band, while (50,30) is well inside it
        // and shows the blue fill.
        assertEquals(0xFFFFFF00, bitmap.getPixel(50, 0));    // border band
        assertEquals(0xFF0000FF, bitmap.getPixel(50, 30));   // inner fill

        // A second view with only a background colour shows that (5,5) keeps the fill when the
        // props have no "cut" key.
        SportyCutView uncut = manager.createView(4, context);
        WritableMap noCut = Arguments.createMap();
        noCut.putString("backgroundColor", "#0000FF");
        manager.setSportyProps(uncut, noCut);
        assertEquals(0xFF0000FF, draw(uncut).getPixel(5, 5)); // without a cut key nothing is cut
    }

    @Test
    public void norreZoViewTurnsRrggbbaaGradientColoursIntoArgb() {
        NorreZoViewManager manager = new NorreZoViewManager();
        SportyShapeView view = manager.createView(3, context);
        WritableMap props = Arguments.createMap();
        // Both gradient colours are RRGGBBAA. The first is red at alpha 0x80 and the second is
        // opaque blue, so they are expected as ARGB 0x80FF0000 at one end and near-opaque blue at
        // the other.
        props.putArray("backgroundGradient", array("#FF000080", "#0000FFFF"));
        // An angle of 90 runs the gradient from left to right here, so the first colour shows at
        // x=0 and the second at x=99.
        props.putDouble("backgroundGradientAngle", 90);
        manager.setSportyProps(view, props);
        Bitmap bitmap = draw(view);
        assertEquals(0x80FF0000, bitmap.getPixel(0, 30));    // half-transparent red at the left
        int right = bitmap.getPixel(99, 30);                 // opaque blue at the right
        // The pixel at x=99 is only close to the end colour, so ranges are checked instead of an
        // exact value.
        assertTrue(Color.alpha(right) > 0xF0 && Color.blue(right) > 0xF0 && Color.red(right) < 0x10);
    }
}
