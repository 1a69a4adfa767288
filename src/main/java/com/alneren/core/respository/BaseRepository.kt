/*
 * Builds and holds one OkHttp-backed Apollo GraphQL client per repository instance, with header
 * injection and access-token handling. initialize must run first: it stores the context, API key
 * and environment that the lazily built clients read on first use, then loads the advertiser id
 * and entitlement token from storage on an IO coroutine. Each request passes through addHeaders
 * and then AccessTokenInterceptor, which is built around the authenticator object whose methods
 * read, refresh and save tokens and record entitlement-token headers into the shared companion
 * field.
 */
package com.alneren.core.respository

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.widget.Toast
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.okHttpClient
import com.alneren.core.AlneRenCore
import com.alneren.core.RefreshTokenMutation
import com.alneren.core.respository.storage.BaseStorageRepository
import com.alneren.core.utils.getRequestHeaders
import com.alneren.core.utils.log
import com.dalvatec.utils.networkutils.CorePlaneOkHttpDNSSelector
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject

@Instrumented
open class BaseRepository {

    /**
     * Reads storage only while the cached value is empty, so an empty stored id means a storage
     * read on every request; initialize also fills this cache in the background.
     */
    private fun getAdvertiserId(): String {
        if (advertiserId.isEmpty()) {
            advertiserId = BaseStorageRepository(context).getString("advertiser_id", "") ?: ""
        }
        return advertiserId
    }

    companion object {
        @Volatile
        private var entitlementToken: String? = null
    }

    private var advertiserId = ""

    private val authenticator = object : AccessTokenInterceptor.IAuthenticator {
        val device: IDevice by lazy { Device.getInstance(context) }

        // Blocks the calling thread until the refresh mutation finishes and returns the new access
        // token, or an empty string when the response has no data or no token; forceRefresh is not
        // used.
        override fun refreshAccessToken(forceRefresh: Boolean): String {
            return runBlocking {
                refreshAccessToken(Device.getInstance(context).getRefreshToken())?.refreshToken?.accessToken
                    ?: ""
            }
        }

        override fun getAccessToken(): String {
            return HttpHeaders(Device.getInstance(context), "").getTokenHeaderPair().second as String
        }

        override fun saveAccessToken(accessToken: String?) {
            device.getDatabase().getSharedPrefTable().putString("access_token", accessToken)
        }

        override fun getAuthHeader(): Pair<String?, String?> {
            return HttpHeaders(device, "").getTokenHeaderPair()
        }

        override fun isAuthFailure(statusCode: Int, body: String?, url: String?): Boolean {
            // return true if token is wrong
            return try {
                if (body != null && JSONObject(body).has("errors")) {
                    val errors = JSONObject(body)
                        .getJSONArray("errors").getJSONObject(0).optJSONArray("path")

                    val error =
                        JSONObject(body).getJSONArray("errors").getJSONObject(0)
                            .optJSONObject("error")

                    // With an errors array, only the status of the first error decides, so a
                    // response with HTTP 200 whose first error has status UNAUTHORIZED counts as
                    // an auth failure; without an errors key the HTTP status decides.
                    JSONObject(body).getJSONArray("errors").getJSONObject(0).getInt("status") == APIConstants.UNAUTHORIZED
                } else {
                    statusCode == APIConstants.UNAUTHORIZED
                }
            } catch (e: Exception) {
                // Malformed JSON, an empty errors array or a first error without an integer status
                // all fall back to the HTTP status code.
                log("update access token exception is $e")
                statusCode == APIConstants.UNAUTHORIZED
            }
        }

        override fun shouldRefreshToken(statusCode: Int, body: String?, url: String?): Boolean {
            return statusCode == APIConstants.UNAUTHORIZED
        }

        override fun onRefreshFailed(force: Boolean) {
            val isLoggedIn = device.getDatabase().getSharedPrefTable()
                .getString("access_token", "").isNotEmpty()
            // Logs out only when forced or when an access token is still stored, so a failed
            // refresh for a user with no stored token does nothing; the logout is posted to the
            // main looper because this callback may run off the main thread and the Toast needs a
            // looper thread.
            if (force || isLoggedIn) {
                Handler(Looper.getMainLooper()).post {
                    logoutUser(context)
                }
            }
        }

        private fun logoutUser(context: Context) {
            AlneRenCore.getInstance().clearStorage()
            Toast.makeText(context, "You are logged out", Toast.LENGTH_SHORT).show()
        }

        override fun recordResponse(response: Response) = synchronized(BaseRepository) {
            val token = response.headers["entitlementtoken"]
            // A response carrying both headers ends with no token, since invalidation runs second:
            // entitlementtoken=abc plus invalidateentitlementtoken=1 stores abc and then removes
            // it.
            if (!token.isNullOrEmpty()) {
                entitlementToken = token
                device.getDatabase().getSharedPrefTable().putString("entitlement_token", entitlementToken)
            }
            val invalidateToken = response.headers["invalidateentitlementtoken"]
            if (!invalidateToken.isNullOrEmpty()) {
                entitlementToken = null
                device.getDatabase().getSharedPrefTable().remove("entitlement_token")
            }
        }
    }

    private fun createHeaderInterceptor(): Interceptor {
        return Interceptor { chain -> addHeaders(chain) }
    }

    private fun addHeaders(chain: Interceptor.Chain): Response {
        val deviceId = Device.getInstance(context)
        val httpHeader = HttpHeaders(deviceId, apiKey)
        val original = chain.request()
        // Starts from the HttpHeaders set built with the API key, then adds the capability flag
        // and guest id; the entitlement token header is added only while one is held.
        val requestBuilder = httpHeader.applyHeaders(original.newBuilder())
            .addHeader("expcapability", "true")
            .addHeader("guestid", getAdvertiserId())
        entitlementToken?.let { requestBuilder.addHeader("entitlementtoken", it) }
        // Keeps the original method and body on the rebuilt request.
        requestBuilder.method(original.method, original.body)

        return chain.proceed(OkHttp3Instrumentation.build(requestBuilder))
    }

    private fun getDefaultTrustManager(): X509TrustManager? {
        return try {
            val trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            // A null KeyStore initialises the factory with the platform's default trusted
            // certificates.
            trustManagerFactory.init(null as KeyStore?)

            val trustManagers = trustManagerFactory.trustManagers
            check(trustManagers.size == 1 && trustManagers[0] is X509TrustManager) {
                "Unexpected default trust managers:${trustManagers.contentToString()}"
            }

            trustManagers[0] as X509TrustManager
        } catch (e: Exception) {
            // Any failure, including the check above, yields null, and buildOkHttpClient then
            // leaves OkHttp's own TLS setup in place instead of the custom socket factory.
            e.printStackTrace()
            null
        }
    }

    /**
     * Set only by initialize; using the clients or the authenticator before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var apiKey: String
    private var staging: Boolean = false

    private val timeoutSeconds = 60 // seconds

    private fun buildOkHttpClient(): OkHttpClient {
        val client = OkHttpClient.Builder()
            .dns(CorePlaneOkHttpDNSSelector(CorePlaneOkHttpDNSSelector.IPvMode.IPV4_FIRST))
            .connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)

        // The header interceptor is added first, so the token interceptor sees requests that
        // already carry the headers added in addHeaders.
        client.addInterceptor(createHeaderInterceptor())
        client.addInterceptor(AccessTokenInterceptor(authenticator))

        // Custom TLS socket factory with the platform's default trust manager
        val trustManager = getDefaultTrustManager()
        if (trustManager != null) {
            client.sslSocketFactory(AlnerenTLSSocketFactory(), trustManager)
        }

        return client.build()
    }


    /**
     * Built on first use by apolloClient, so the context, API key and staging flag must already be
     * set by then.
     */
    private val okHttpClient by lazy {
        buildOkHttpClient()
    }
    private var graphqlUrl: String = "https://uat.sports.example/graphql"

    val apolloClient: ApolloClient by lazy { buildApolloClient() }
    private fun buildApolloClient(): ApolloClient {
        return ApolloClient.Builder()
            .serverUrl(System.getProperty("alneren.graphql.url") ?: if (staging) graphqlUrl else "https://www.sports.example/graphql")
            .okHttpClient(okHttpClient)
            .webSocketServerUrl("wss://www.sports.example/listen")

            .build()
    }

    /**
     * This needs to be called before any other functions
     *
     * this is to intilize common functions classes and modules
     *
     * @param context Context of application, used for device information and storage.
     * @param isStaging Boolean value to select api urls to use based on environment.
     * @param apiKey fan code api key.
     */
    fun initialize(
        context: Context,
        apiKey: String,
        isStaging: Boolean
    ) {
        // Delegates with the default staging URL.
        initialize(context, apiKey, isStaging, "https://uat.sports.example/graphql")
    }

    fun initialize(
        context: Context,
        apiKey: String,
        isStaging: Boolean,
        stageUrl: String
    ) {
        this.context = context
        this.apiKey = apiKey
        graphqlUrl = stageUrl
        staging = isStaging
        // Storage is read off the calling thread, so requests sent right after initialize may go
        // out without the stored entitlement token until this coroutine finishes.
        GlobalScope.launch(Dispatchers.IO) {
            val repository = BaseStorageRepository(context)
            advertiserId = repository.getString("advertiser_id", "") ?: ""
            synchronized(BaseRepository) {
                entitlementToken = repository.getString("entitlement_token", null)
            }
        }
    }


    suspend fun refreshAccessToken(
        refreshToken: String,
    ): RefreshTokenMutation.Data? {
        val requestHeaders = getRequestHeaders()
        val mutation = RefreshTokenMutation(
            refreshToken = refreshToken,
        )
        // Goes through the same apolloClient and its interceptors, with the extra headers from
        // getRequestHeaders applied to this call only; the authenticator passes in the refresh
        // token stored on the device.
        val apolloCall = apolloClient.mutation(mutation)
        val response = apolloCall.httpHeaders(requestHeaders).execute()
        log("refreshAccessToken $response")
        return response.data
    }

}
