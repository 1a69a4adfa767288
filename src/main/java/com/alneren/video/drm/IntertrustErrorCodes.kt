/*
 * Error code strings shared by the drm package; CSLSessionManager sends INVALID_SESSION in its
 * player error event.
 */
package com.alneren.video.drm

const val INVALID_SESSION = "INVALID_SESSION"
const val TOO_MANY_SESSIONS = "TOO_MANY_SESSIONS"
const val NO_USER_FOUND = "NO_USER_FOUND"
const val EMPTY_BODY_PROVIDED = "EMPTY_BODY_PROVIDED"
const val ERROR_PARSING_JSON = "ERROR_PARSING_JSON"
const val INVALID_USERID = "INVALID_USERID"
const val NO_ROWS_AFFECTED = "NO_ROWS_AFFECTED"
