package com.dalvatec

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

// Glide target that hands the loaded drawable to the callback
fun whenResourceReady(callback: (Drawable) -> Unit) = object : CustomTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // deliver the resource
        callback(resource)
    }

    // Left empty, so clearing the load neither notifies the callback nor resets any view.
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
