package com.alneren.video.models

/**
 * The player implementation that plays a source.
 */
enum class PlayerType {
    ALNEREN;

    companion object {
        /**
         * Unknown or missing names give ALNEREN, the only player.
         */
        @JvmStatic
        fun fromValue(value: String?): PlayerType = entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: ALNEREN
    }
}
