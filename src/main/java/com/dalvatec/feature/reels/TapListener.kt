/*
 * Hands every touch event on the view to a GestureDetector and returns the detector's result as
 * the touch result. onSingleTap runs only after the detector's double-tap timeout passes with no
 * second tap, while onDoubleTap runs as soon as the second tap arrives.
 */
package com.dalvatec.feature.reels

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/** Tells a single tap from a double tap on the view it is set on. */
class TapListener(context: Context, private val onSingleTap: () -> Unit, private val onDoubleTap: () -> Unit) : View.OnTouchListener {
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on the down event claims the gesture. With false, onTouch would return
        // false for that down, the view would get none of the later events, and no tap would be
        // recognised.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onSingleTap()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTap()
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
