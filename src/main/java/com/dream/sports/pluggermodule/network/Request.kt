package com.dream.sports.pluggermodule.network

/**
 * One call for the network client: posted with postBodyEvent as its JSON body, or fetched with a
 * GET, at url when given, else at the config's apiBaseUrl.
 */
class Request(
    val type: RequestType,
    val headerMap: Map<String, String>,
    val postBodyEvent: Any? = null,
    val networkHeaders: Map<String, String>? = null,
    val url: String? = null
)

enum class RequestType(val isPost: Boolean) {
    POST_EVENTS(true),
    EVENTS_CLIENT_CONFIG(false),
    FETCH_EXPERIMENTS(true)
}
