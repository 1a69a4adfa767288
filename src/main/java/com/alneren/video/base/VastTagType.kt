package com.alneren.video.base

/**
 * Kind of a VMAX VAST tag.
 */
enum class VastTagType {
    BUMPER
}
