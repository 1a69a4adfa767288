/*
 * Keeps a companion-level list of player containers, with initial capacity three.
 */
package com.alneren.video

import java.util.ArrayList

internal class ExoPlayerPool {
    companion object {
        private val maxPoolSize = 3
        private var pool = ArrayList<ExoPlayerContainer>(maxPoolSize)
    }
}
