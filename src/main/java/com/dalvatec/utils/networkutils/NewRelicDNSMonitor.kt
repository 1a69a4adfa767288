/*
 * Reports DNS resolution outcomes to New Relic as custom events. Each method builds an attribute
 * map for one kind of outcome, records it and writes a debug log line. The methods share no state,
 * so they can be called in any order; HTTPDNSResolver calls the two HTTP methods once per endpoint
 * attempt. Every method catches any exception from building or recording the event and only logs a
 * warning, so reporting never throws into the resolution path.
 */
package com.dalvatec.utils.networkutils

import com.newrelic.agent.android.NewRelic
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.net.InetAddress

/**
 * New Relic DNS resolution monitoring
 * 
 * Sends custom events to New Relic when fallback DNS is triggered or fails.
 */
@Instrumented
class NewRelicDNSMonitor {

    companion object {
    }

    /**
     * Record when system DNS fails (before fallback attempts)
     */
    fun recordSystemDnsFailure(
        hostname: String,
        errorMessage: String,
        resolutionTimeMs: Long
    ) {
        try {
            // resolution_time_ms stays a Long, so New Relic receives it as a number rather than
            // text.
            val attributes = mapOf(
                "hostname" to hostname,
                "error_message" to errorMessage,
                "resolution_time_ms" to resolutionTimeMs,
                "dns_method" to "system"
            )

            // Event type names are fixed strings, and queries must use exactly these names to find
            // the events.
            NewRelic.recordCustomEvent("DNS_System_Failure", attributes)
            
            LogInstrumentation.d(
                "NewRelicDNSMonitor",
                "Recorded system DNS failure event for $hostname: $errorMessage"
            )
        } catch (e: Exception) {
            LogInstrumentation.w(
                "NewRelicDNSMonitor",
                "Failed to record system DNS failure event: ${e.message}"
            )
        }
    }

    /**
     * Record when fallback DNS is triggered
     */
    fun recordDnsFallbackTriggered(
        hostname: String,
        systemDNSError: String
    ) {
        try {
            // Unlike the system failure event, this one carries no timing, and fallback_reason is
            // always system_dns_failure.
            val attributes = mapOf(
                "hostname" to hostname,
                "error_message" to systemDNSError,
                "fallback_reason" to "system_dns_failure"
            )

            NewRelic.recordCustomEvent("DNS_Fallback_Triggered", attributes)
            
            LogInstrumentation.d(
                "NewRelicDNSMonitor",
                "Recorded DNS fallback triggered event for $hostname"
            )
        } catch (e: Exception) {
            LogInstrumentation.w(
                "NewRelicDNSMonitor",
                "Failed to record DNS fallback triggered event: ${e.message}"
            )
        }
    }

    /**
     * Record DNS resolution time metrics
     */
    fun recordDnsResolutionTime(
        hostname: String,
        dnsType: String,
        resolutionTimeMs: Long,
        success: Boolean
    ) {
        try {
            val attributes = mapOf(
                "hostname" to hostname,
                "dns_type" to dnsType,
                "resolution_time_ms" to resolutionTimeMs,
                "success" to success
            )

            // The event keeps per-lookup detail, while the metrics below aggregate per dnsType;
            // e.g. dnsType "http" yields the metric names DNS/ResolutionTime/http and
            // DNS/Success/http.
            NewRelic.recordCustomEvent("DNS_Resolution_Time", attributes)
            
            // Also record as a metric for aggregation
            NewRelic.recordMetric("DNS/ResolutionTime/$dnsType", "DNS", resolutionTimeMs.toDouble())
            // Success is sent as 1.0 or 0.0, so the average of this metric over a period is the
            // success rate; e.g. three successes and one failure average 0.75.
            NewRelic.recordMetric("DNS/Success/$dnsType", "DNS", if (success) 1.0 else 0.0)
            
            LogInstrumentation.d(
                "NewRelicDNSMonitor",
                "Recorded DNS resolution time: $dnsType for $hostname (${resolutionTimeMs}ms, success=$success)"
            )
        } catch (e: Exception) {
            LogInstrumentation.w(
                "NewRelicDNSMonitor",
                "Failed to record DNS resolution time: ${e.message}"
            )
        }
    }

    /**
     * Record HTTP DNS specific failure for detailed debugging
     */
    fun recordHttpDnsFailure(
        hostname: String,
        endpoint: String,
        errorMessage: String,
        resolutionTimeMs: Long,
        attemptNumber: Int
    ) {
        try {
            // dns_server holds whatever endpoint string the caller passes; HTTPDNSResolver passes
            // the DoH URL with the record type appended, e.g. ending in /resolve/A.
            val attributes = mapOf(
                "hostname" to hostname,
                "dns_server" to endpoint,
                "dns_method" to "http_doh",
                "error_message" to errorMessage,
                "resolution_time_ms" to resolutionTimeMs,
                "attempt_number" to attemptNumber
            )

            NewRelic.recordCustomEvent("DNS_HTTP_Failure", attributes)
            
            LogInstrumentation.d(
                "NewRelicDNSMonitor",
                "Recorded HTTP DNS failure event for $hostname using $endpoint: $errorMessage"
            )
        } catch (e: Exception) {
            LogInstrumentation.w(
                "NewRelicDNSMonitor",
                "Failed to record HTTP DNS failure event: ${e.message}"
            )
        }
    }

    /**
     * Record HTTP DNS success for performance monitoring
     */
    fun recordHttpDnsSuccess(
        hostname: String,
        endpoint: String,
        addresses: List<InetAddress>,
        resolutionTimeMs: Long,
        attemptNumber: Int
    ) {
        try {
            val attributes = mapOf(
                "hostname" to hostname,
                "dns_server" to endpoint,
                "dns_method" to "http_doh",
                "resolved_addresses" to addresses.size,
                "resolution_time_ms" to resolutionTimeMs,
                "attempt_number" to attemptNumber
            )
            
            // Add resolved IPs if available
            if (addresses.isNotEmpty()) {
                val ipList = addresses.joinToString(",") { it.hostAddress ?: "unknown" }
                val attributesWithIps = attributes + ("resolved_ips" to ipList)
                NewRelic.recordCustomEvent("DNS_HTTP_Success", attributesWithIps)
            } else {
                // With no addresses the resolved_ips attribute is omitted rather than sent empty;
                // HTTPDNSResolver only calls this method with a non-empty list.
                NewRelic.recordCustomEvent("DNS_HTTP_Success", attributes)
            }
            
            LogInstrumentation.d(
                "NewRelicDNSMonitor",
                "Recorded HTTP DNS success event for $hostname using $endpoint (${addresses.size} addresses, ${resolutionTimeMs}ms)"
            )
        } catch (e: Exception) {
            LogInstrumentation.w(
                "NewRelicDNSMonitor",
                "Failed to record HTTP DNS success event: ${e.message}"
            )
        }
    }

    /**
     * Record when both DNS methods fail completely
     */
    fun recordCompleteDnsFailure(
        hostname: String,
        systemDNSError: String,
        otherDNSError: String,
        resolutionTimeMs: Long
    ) {
        try {
            // Both error strings go into one event, so a single record shows why each method
            // failed; failure_type is fixed so these events can be filtered without parsing the
            // messages.
            val attributes = mapOf(
                "hostname" to hostname,
                "system_dns_error" to systemDNSError,
                "other_dns_error" to otherDNSError,
                "resolution_time_ms" to resolutionTimeMs,
                "failure_type" to "complete_dns_failure"
            )

            NewRelic.recordCustomEvent("DNS_Complete_Failure", attributes)
            
            LogInstrumentation.d(
                "NewRelicDNSMonitor",
                "Recorded complete DNS failure event for $hostname (${resolutionTimeMs}ms)"
            )
        } catch (e: Exception) {
            LogInstrumentation.w(
                "NewRelicDNSMonitor",
                "Failed to record complete DNS failure event: ${e.message}"
            )
        }
    }
}
