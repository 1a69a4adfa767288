/*
 * Resolves host names for OkHttp. It tries the system resolver first and falls back to HTTP DNS
 * when that throws or finds nothing, then orders or filters the results by the configured IP
 * version mode. Every outcome is logged and reported to the New Relic monitor, which the HTTP DNS
 * resolver shares. When both paths fail, lookup returns an empty list rather than throwing.
 */
package com.dalvatec.utils.networkutils

import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import okhttp3.Dns

@Instrumented
class CorePlaneOkHttpDNSSelector(private val mode: IPvMode) : Dns {
    companion object {}
    private val monitor = NewRelicDNSMonitor()
    private val resolver = HTTPDNSResolver(monitor)

    /**
     * Chosen at construction, it decides whether results are reordered, filtered to one IP
     * version, or left as returned.
     */
    enum class IPvMode(private val value: String) {
        SYSTEM("system"),
        IPV6_FIRST("ipv6"),
        IPV4_FIRST("ipv4"),
        IPV6_ONLY("ipv6only"),
        IPV4_ONLY("ipv4only")
    }

    // ---- Apply IPv mode filtering and prioritization ----
    private fun applyIPvModeFiltering(addresses: List<InetAddress>): List<InetAddress> = when(mode) {
        // Booleans sort true first and the sort is stable, so [v4a, v6a, v4b] becomes [v6a, v4a,
        // v4b].
        IPvMode.IPV6_FIRST -> addresses.sortedByDescending { it is Inet6Address }
        IPvMode.IPV4_FIRST -> addresses.sortedByDescending { it is Inet4Address }
        // Filtering can leave an empty list, which lookup returns as is without trying another
        // resolver.
        IPvMode.IPV6_ONLY -> addresses.filter { it is Inet6Address }
        IPvMode.IPV4_ONLY -> addresses.filter { it is Inet4Address }
        IPvMode.SYSTEM -> addresses
    }

    /**
     * Reports a system failure twice, once as a failure with its reason and once as a failed
     * timing sample, both measured from startTime.
     */
    private fun logSystemDnsFailure(reason: String, hostname: String, startTime: Long) {
            LogInstrumentation.w("CorePlaneOkHttpDNSSelector", "System DNS lookup failed for $hostname: $reason")
            monitor.recordSystemDnsFailure(hostname, reason, System.currentTimeMillis() - startTime)
            monitor.recordDnsResolutionTime(hostname, "system", System.currentTimeMillis() - startTime, false)
    }

    private fun systemLookup(hostname: String): List<InetAddress>{
        // Dns.SYSTEM throws UnknownHostException when the name cannot be resolved, and that lands
        // in the catch below.
        val systemAddresses = Dns.SYSTEM.lookup(hostname)
        LogInstrumentation.d("CorePlaneOkHttpDNSSelector","System DNS lookup result $hostname: ${systemAddresses.size} addresses found")
        return systemAddresses
    }

    // ---- Custom DNS: system first; if fails or no IP, fallback to HTTP DNS ----
    override fun lookup(hostname: String): List<InetAddress> {
        val lookupStartTime = System.currentTimeMillis()

        try {
            val systemStartTime = System.currentTimeMillis()
            var systemDnsError: String? = null
            try {
                val addresses = systemLookup(hostname)
                if(addresses.isNotEmpty()){
                    return applyIPvModeFiltering(addresses)
                }
                // An empty result is logged as a failure but leaves systemDnsError null, so the
                // fallback-triggered event below fires only when the lookup threw.
                logSystemDnsFailure("Empty List: Unknown system DNS error", hostname, systemStartTime)
            } catch (e: Exception) {
                val reason = e.message ?: "Unknown system DNS error"
                systemDnsError = reason
                logSystemDnsFailure(reason, hostname, systemStartTime)
            }

            // Begin secondary DNS try flow
            systemDnsError?.let { monitor.recordDnsFallbackTriggered(hostname, it) }
            val httpDnsStartTime = System.currentTimeMillis()
            try {
                // HTTP DNS is tried after either kind of system failure, and its timing covers
                // only this call.
                val addresses = resolver.resolve(hostname)
                val httpDnsTimeMs = System.currentTimeMillis() - httpDnsStartTime
                if (addresses.isNotEmpty()) {
                    LogInstrumentation.i("CorePlaneOkHttpDNSSelector", "HTTP DNS fallback successful for $hostname: ${addresses.size} addresses found")
                    monitor.recordHttpDnsSuccess(hostname, "http_dns", addresses, httpDnsTimeMs, 1)
                    monitor.recordDnsResolutionTime(hostname, "http_dns", httpDnsTimeMs, true)
                    return applyIPvModeFiltering(addresses)
                } else{
                    // Throwing sends the empty case into the catch below, so it is reported like
                    // any other HTTP DNS failure.
                    throw Exception("HTTP DNS returned empty address list")
                }
            } catch (e: Exception) {
                val reason = e.message ?: "Unknown HTTP DNS error"
                val httpDnsTimeMs = System.currentTimeMillis() - httpDnsStartTime
                
                LogInstrumentation.e("CorePlaneOkHttpDNSSelector", "All DNS resolution methods failed for $hostname")
                LogInstrumentation.e("CorePlaneOkHttpDNSSelector", "System DNS error: $systemDnsError")
                LogInstrumentation.e("CorePlaneOkHttpDNSSelector", "HTTP DNS error: $reason")
                
                monitor.recordHttpDnsFailure(hostname, "http_dns", reason, httpDnsTimeMs, 1)
                monitor.recordDnsResolutionTime(hostname, "http_dns", httpDnsTimeMs, false)
                val totalTimeMs = System.currentTimeMillis() - lookupStartTime
                // systemDnsError is null here when the system lookup returned an empty list, so
                // the reason falls back to "Unknown error".
                monitor.recordCompleteDnsFailure(hostname, systemDnsError ?: "Unknown error", "HTTP: $reason", totalTimeMs)
                
                // Return empty list
                LogInstrumentation.w("CorePlaneOkHttpDNSSelector", "All DNS resolution methods failed for $hostname, returning empty list")
                return emptyList()
            }
        } catch (e: Exception) {
            // Catch-all for unexpected errors
            LogInstrumentation.e("CorePlaneOkHttpDNSSelector", "Unexpected DNS resolution error for $hostname: ${e.message}")
            // This is reached when something outside the inner try blocks throws, such as a
            // logging or monitor call in one of their catch blocks. The timing here covers the
            // whole lookup.
            val totalTimeMs = System.currentTimeMillis() - lookupStartTime
            monitor.recordCompleteDnsFailure(hostname, e.message ?: "Unknown error", "Unexpected error", totalTimeMs)
            // Return empty list
            return emptyList()
        }
    }
}
