package com.alneren.video.base

/**
 * Which SDK serves the DAI stream; NO_SDK turns server-side ads off.
 */
enum class DAISDKType {
    NO_SDK,
    IMA_DAI_EXTENSION,
    IMA_DAI_CORE;

    companion object {
        /**
         * Unknown or missing names give NO_SDK.
         */
        fun fromValue(value: String?): DAISDKType = entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: NO_SDK
    }
}
