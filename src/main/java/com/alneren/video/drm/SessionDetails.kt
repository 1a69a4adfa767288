/*
 * Carries the session endpoint base URL, the session id and the TTL in seconds that
 * CSLSessionManager uses for polling, and implements Parcelable so it can cross Android component
 * boundaries.
 */
package com.alneren.video.drm

import android.os.Parcel
import android.os.Parcelable

data class SessionDetails(val baseUrl: String, val sessionId: String, val ttl: Int) : Parcelable {

    /**
     * The write order must match the read order in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(baseUrl)
        out.writeString(sessionId)
        out.writeInt(ttl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SessionDetails> {
        override fun createFromParcel(parcel: Parcel): SessionDetails {
            // The constructor accepts only non-null strings, so the values read back here are the
            // non-null ones that were written.
            return SessionDetails(parcel.readString()!!, parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<SessionDetails?> {
            return arrayOfNulls(size)
        }
    }
}
