package com.dream.sports.pluggermodule

/**
 * Who uses the app: a signed-in user or a guest. A change is told to every plugin.
 */
class User internal constructor(private val onChange: (User) -> Unit) {
    var userId: String = ""
        private set
    private var loggedIn = false

    fun setUser(userId: String) {
        this.userId = userId
        loggedIn = true
        onChange(this)
    }

    fun setGuest(guestId: String) {
        userId = guestId
        loggedIn = false
        onChange(this)
    }

    fun isUserLoggedIn(): Boolean = loggedIn
}
