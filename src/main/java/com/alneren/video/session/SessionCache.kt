/*
 * Lists two named session cases, one for a new session and one for a restart.
 */
package com.alneren.video.session

enum class SessionCache {
    NEW_SESSION,
    RESTART_SESSION
}
