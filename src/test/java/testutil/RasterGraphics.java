// The device's graphics engine for the host (written for this project): Robolectric's legacy graphics, the only kind
// it has on Linux arm64, records draw calls but leaves the bitmap blank, and its Path.offset collapses the path.
// These shadows fill paths, rects and colours (solid or linear gradient) into the bitmap's pixels with Java2D,
// following translate, clip, save and restore, and offset paths by a plain translation.
// Use them with @Config(shadows = {RasterGraphics.RasterCanvas.class, RasterGraphics.RasterRecordingCanvas.class,
// RasterGraphics.OffsetPath.class}).
package testutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public final class RasterGraphics {
    private RasterGraphics() {}

    @Implements(value = Path.class, isInAndroidSdk = false)
    public static class OffsetPath extends ShadowLegacyPath {
        /**
         * Shifts the path through transform with a pure translation, so offset(5, -2) moves every
         * point by (5, -2).
         */
        @Implementation
        @Override
        protected void offset(float dx, float dy) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(dx, dy);
            transform(matrix);
        }
    }

    /** The window's display-list canvas, which draws nothing into a bitmap, takes the same shadow as every canvas. */
    @Implements(value = android.graphics.RecordingCanvas.class, isInAndroidSdk = false)
    public static class RasterRecordingCanvas extends RasterCanvas {
        @Implementation
        protected static long nCreateDisplayListCanvas(long node, int width, int height) {
            // Hands back a fixed non-zero handle without creating a native canvas, so a
            // display-list canvas can be built under these shadows.
            return 1;
        }
    }

    @Implements(value = Canvas.class, isInAndroidSdk = false)
    public static class RasterCanvas extends ShadowLegacyCanvas {
        // One Graphics2D per save level (null while the canvas has no bitmap); the last one is current.
        private final ArrayList<Graphics2D> stack = new ArrayList<>();

        /**
         * The stack starts with one null entry so that g() always has an entry and a fresh canvas
         * reports a save count of 1.
         */
        public RasterCanvas() {
            stack.add(null);
        }

        @Implementation
        @Override
        protected void __constructor__(Bitmap bitmap) {
            // The legacy shadow still records the bitmap, and entry 0 then becomes a Graphics2D
            // drawing straight into that bitmap's BufferedImage.
            super.__constructor__(bitmap);
            BufferedImage image = ReflectionHelpers.callInstanceMethod(Shadow.extract(bitmap), "getBufferedImage");
            stack.set(0, image.createGraphics());
        }

        private Graphics2D g() {
            return stack.get(stack.size() - 1);
        }

        @Implementation
        @Override
        protected int save() {
            // create() copies the current transform and clip, so later translates and clips change
            // only the new level.
            stack.add(g() == null ? null : (Graphics2D) g().create());
            // Returns the count from before the push, e.g. 1 on a fresh canvas, so
            // restoreToCount(1) undoes this save.
            return stack.size() - 1;
        }

        /** The flagged save (ViewGroup clips its padding with it) saves like save(). */
        @Implementation
        protected int save(int saveFlags) {
            return save();
        }

        @Implementation
        @Override
        protected void restore() {
            // Pops exactly one level.
            restoreToCount(stack.size() - 1);
        }

        @Implementation
        @Override
        protected void restoreToCount(int count) {
            // Never pops below the base entry, so restoreToCount(0) behaves like
            // restoreToCount(1). A count above the current size pops nothing. Popped graphics are
            // disposed.
            while (stack.size() > Math.max(count, 1)) {
                Graphics2D g = stack.remove(stack.size() - 1);
                if (g != null) g.dispose();
            }
        }

        @Implementation
        @Override
        protected int getSaveCount() {
            return stack.size();
        }

        @Implementation
        @Override
        protected void translate(float dx, float dy) {
            // Without a bitmap, translates, clips and fills are ignored; only the save stack is
            // kept.
            if (g() != null) g().translate(dx, dy);
        }

        @Implementation
        protected boolean clipRect(float left, float top, float right, float bottom) {
            // Java2D takes width and height, so left 10 and right 30 give width 20. The clip
            // intersects the current one, and the method reports true whatever the result.
            if (g() != null) g().clip(new Rectangle2D.Float(left, top, right - left, bottom - top));
            return true;
        }

        @Implementation
        protected boolean clipRect(int left, int top, int right, int bottom) {
            return clipRect((float) left, (float) top, (float) right, (float) bottom);
        }

        @Implementation
        protected boolean clipPath(Path path) {
            if (g() != null) g().clip(shape(path));
            return true;
        }

        @Implementation
        @Override
        protected void drawColor(int color) {
            if (g() == null) return;
            // The fill rectangle starts at minus the current translation, so it covers the bitmap
            // from its origin. After translate(10, 5) it begins at (-10, -5), which maps to device
            // (0, 0). The clip still applies.
            AffineTransform t = g().getTransform();
            // The true flag keeps the alpha byte of the ARGB int.
            g().setPaint(new Color(color, true));
            g().fill(new Rectangle2D.Double(-t.getTranslateX(), -t.getTranslateY(), getWidth(), getHeight()));
        }

        @Implementation
        @Override
        protected void drawRect(float left, float top, float right, float bottom, Paint paint) {
            fill(new Rectangle2D.Float(left, top, right - left, bottom - top), paint);
        }

        @Implementation
        @Override
        protected void drawRect(Rect r, Paint paint) {
            drawRect(r.left, r.top, r.right, r.bottom, paint);
        }

        @Implementation
        @Override
        protected void drawPath(Path path, Paint paint) {
            // The legacy shadow still records the call for tests that inspect draw calls; the fill
            // then paints the pixels.
            super.drawPath(path, paint);
            fill(shape(path), paint);
        }

        private static Shape shape(Path path) {
            // Reads the Java2D shape that the legacy path shadow keeps for the path.
            return ReflectionHelpers.callInstanceMethod(Shadow.extract(path), "getJavaShape");
        }

        private void fill(Shape shape, Paint paint) {
            if (g() == null) return;
            // Any other shader, or none, falls back to the paint's solid ARGB colour.
            if (paint.getShader() instanceof LinearGradient) {
                LinearGradient s = (LinearGradient) paint.getShader();
                // Reads the gradient's stops from its private fields; each colour long is
                // converted to an ARGB int.
                long[] longs = ReflectionHelpers.getField(s, "mColorLongs");
                float[] positions = ReflectionHelpers.getField(s, "mPositions");
                Color[] colors = new Color[longs.length];
                float[] fractions = new float[longs.length];
                for (int i = 0; i < longs.length; i++) {
                    colors[i] = new Color(android.graphics.Color.toArgb(longs[i]), true);
                    // With no positions, the stops are spread evenly: three colours give fractions
                    // 0, 0.5 and 1. LinearGradientPaint needs at least two colours and strictly
                    // increasing fractions.
                    fractions[i] = positions != null ? positions[i] : (float) i / (longs.length - 1);
                }
                g().setPaint(new LinearGradientPaint(ReflectionHelpers.<Float>getField(s, "mX0"), ReflectionHelpers.<Float>getField(s, "mY0"),
                        ReflectionHelpers.<Float>getField(s, "mX1"), ReflectionHelpers.<Float>getField(s, "mY1"), fractions, colors));
            } else {
                g().setPaint(new Color(paint.getColor(), true));
            }
            // The shape is filled whatever the paint's style.
            g().fill(shape);
        }
    }
}
