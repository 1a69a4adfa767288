/*
 * Request headers as a mutable map; updateHeaderMap sets or replaces one key.
 */
package com.dream.sports.pluggermodule.base

interface IHttpConfigProvider {
    val headerMap: HashMap<String, String>
    fun updateHeaderMap(key: String, value: String)
}
