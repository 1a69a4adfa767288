/*
 * Reads the current user id from async storage, creating the storage handle lazily on first use.
 */
package com.dalvatec.utils.userdata

import android.content.Context
import com.reactnativecommunity.asyncstorage.next.AsyncStorageAccess
import com.reactnativecommunity.asyncstorage.next.StorageModule
import java.util.Collections

class UserInfo(context: Context) : IUserInfo {

  private val storageLazy: Lazy<AsyncStorageAccess> = lazy { StorageModule.getStorageInstance(context) }

  private fun getStorageAccess(): AsyncStorageAccess = this.storageLazy.value


  /**
   * Returns the __userId value with its quotes removed, or an empty string when that value is
   * null. When no matching entry comes back, it returns "0".
   */
  suspend fun getUserId(): String {
    val entries = getStorageAccess()
      .getValues(arrayListOf("__userId"))

    Collections.enumeration(entries).iterator().forEach {
      val key = it.key
      val value = it.value
      if (key == "__userId") {
        return value?.replace("\"", "") ?: ""
      }
    }
    return "0"
  }
}
