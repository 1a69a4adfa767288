/*
 * Describes a request by method, path, headers and query, and models each result as an
 * ApiInfrastructureResponse subclass tagged with its ResponseType, so callers can branch on either
 * one. Only Success carries typed data; ClientError and ServerError keep an untyped body.
 */
package com.dorvero.ng.kotlin.io.swagger.client.infrastructure

// The generated client's request description and the five kinds of response it tells apart.

enum class RequestMethod { DELETE, GET, HEAD, PATCH, PUT, POST, OPTIONS }

/**
 * query maps each key to a list, so one parameter can carry several values; headers and query
 * default to empty maps.
 */
data class RequestConfig(
    val method: RequestMethod,
    val path: String,
    val headers: Map<String, String> = mapOf(),
    val query: Map<String, List<String>> = mapOf()
)

enum class ResponseType { Success, Informational, Redirection, ClientError, ServerError }

abstract class ApiInfrastructureResponse<T>(val responseType: ResponseType) {
    abstract val statusCode: Int
    abstract val headers: Map<String, List<String>>
}

/**
 * statusCode defaults to -1 when no status is given, here and in the other subclasses.
 */
class Success<T>(val data: T, override val statusCode: Int = -1, override val headers: Map<String, List<String>> = mapOf()) :
    ApiInfrastructureResponse<T>(ResponseType.Success)

class Informational<T>(val statusText: String, override val statusCode: Int = -1, override val headers: Map<String, List<String>> = mapOf()) :
    ApiInfrastructureResponse<T>(ResponseType.Informational)

class Redirection<T>(override val statusCode: Int = -1, override val headers: Map<String, List<String>> = mapOf()) :
    ApiInfrastructureResponse<T>(ResponseType.Redirection)

class ClientError<T>(val body: Any? = null, override val statusCode: Int = -1, override val headers: Map<String, List<String>> = mapOf()) :
    ApiInfrastructureResponse<T>(ResponseType.ClientError)

/**
 * The only subclass with no default for headers, so every caller must pass them.
 */
class ServerError<T>(val message: String? = null, val body: Any? = null, override val statusCode: Int = -1, override val headers: Map<String, List<String>>) :
    ApiInfrastructureResponse<T>(ResponseType.ServerError)

/**
 * Both exceptions are unchecked RuntimeExceptions, so callers are not forced to catch them.
 */
open class ClientException(message: String? = null) : RuntimeException(message)

open class ServerException(message: String? = null) : RuntimeException(message)

/**
 * Covers 100 to 199 inclusive: 101 counts as informational, while 200 does not.
 */
val okhttp3.Response.isInformational: Boolean get() = code in 100..199

/**
 * Covers 400 to 499 inclusive: 404 counts as a client error, while 500 does not.
 */
val okhttp3.Response.isClientError: Boolean get() = code in 400..499
