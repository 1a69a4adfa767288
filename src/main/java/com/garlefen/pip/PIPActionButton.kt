/*
 * Holds one picture-in-picture button: its broadcast request code and type, title, and drawable
 * name.
 */
package com.garlefen.pip

data class PIPActionButton(
    val requestCode: Int,
    val requestType: String,
    val actionTitle: String,
    val actionIcon: String
) {}
