package com.alneren.video.utils

class FCUtil {
    /**
     * As a companion member, this extension can be called only with FCUtil's companion in scope,
     * such as by import.
     */
    companion object {
        // True for null or for text made only of characters up to ' ' (spaces and control characters)
        fun String?.isBlank() = this == null || this.trim { it <= ' ' }.isEmpty()

        fun isEmpty(text: String?) = text.isNullOrEmpty()

        fun isNullOrEmpty(text: String?) = text.isNullOrEmpty()

        @JvmName("isBlankText")
        fun isBlank(text: String?) = text.isBlank()
    }
}
