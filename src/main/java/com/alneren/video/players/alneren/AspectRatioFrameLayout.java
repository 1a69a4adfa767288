/*
 * Frame layout that, after a normal measure, reshapes itself to a set width/height ratio and
 * measures again at the new size. Nothing changes while the ratio is 0 or within 1% of the
 * measured shape; resizeMode picks which side is changed, and both setters request a new layout
 * only when the value really changes.
 */
package com.alneren.video.players.alneren;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    private float aspectRatio;
    private int resizeMode;

    public AspectRatioFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        resizeMode = 0;
    }

    public float getAspectRatio() {
        return this.aspectRatio;
    }

    public int getResizeMode() {
        return this.resizeMode;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.aspectRatio == 0) {
            return;
        }
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // Relative gap between the target and measured ratios: ratio 16/9 on a 1000x1000 measure
        // gives about 0.78, and since it is positive the default mode cuts height to 562.
        float aspectRatioDiff = aspectRatio / (width / (float) height) - 1;
        if (Math.abs(aspectRatioDiff) <= 0.01f) {
            return;
        }
        switch (this.resizeMode) {
            case 1:
                height = (int) (width / aspectRatio);
                break;
            case 2:
                width = (int) (height * aspectRatio);
                break;
            case 3:
                // Keeps the measured size unchanged
                break;
            default:
                if (aspectRatioDiff > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
            // Fills the box: for 1000x400 at ratio 1.5, width2 is 600 and scale 1.67, giving
            // 1000x666; for 500x400 it gives 600x400, wider than measured.
            case 4:
                int width2 = (int) (height * aspectRatio);
                if (width2 < width) {
                    final float scale = width / (float) width2;
                    width = (int) (width2 * scale);
                    height *= scale;
                } else {
                    width = width2;
                }
                break;
        }
        // Exact specs make the children measure at the computed size.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(final float widthHeightRatio) {
        if (this.aspectRatio != widthHeightRatio) {
            this.aspectRatio = widthHeightRatio;
            this.requestLayout();
        }
    }

    public void setResizeMode(final int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            this.requestLayout();
        }
    }

}
