/*
 * Lazily builds one instance from the first getInstance argument, using double-checked locking on
 * a volatile field; the creator is dropped after use, and peekInstance returns null until then.
 */
package com.alneren.analytics

open class Singleton<out T: Any, in A>(creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    private var creator: ((A) -> T)? = creator

    fun getInstance(arg: A): T {
        val i1 = instance
        if (i1 !== null) {
            return i1
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 !== null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }

    fun peekInstance(): T? {
        return instance
    }

}
