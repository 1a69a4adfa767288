/*
 * Resolves a hostname to IP addresses by sending JSON-format DNS over HTTPS queries instead of
 * using the system resolver. resolve runs two lookups, A then AAAA, through resolveViaDoh.
 * resolveViaDoh walks the endpoint list in order and stops at the first endpoint that yields at
 * least one address. queryDohEndpoint performs one HTTP GET and hands the body to
 * parseDohResponse, which keeps only answer strings shaped like addresses of the requested type.
 * Every endpoint attempt, success or failure, is reported to the injected monitor with its elapsed
 * time and 1-based attempt number.
 */
package com.dalvatec.utils.networkutils

import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import org.json.JSONObject

/**
 * HTTP DNS resolver using DNS over HTTPS (DoH) with New Relic monitoring.
 */
@Instrumented
class HTTPDNSResolver(private val newRelicMonitor: NewRelicDNSMonitor) {

    /**
     * The first entry is always tried first; the second is contacted only when the first throws or
     * returns no usable addresses.
     */
    companion object {
        // DNS over HTTPS endpoints, tried in order
        private val dohEndpoints = listOf(
            "https://dns.google.com/resolve", // Google Public DNS over HTTPS
            "https://cloudflare-dns.com/dns-query" // Cloudflare DNS over HTTPS
        )
    }

    /**
     * Check if an IP address matches the requested record type
     */
    private fun matchesRecordType(address: String, recordType: String): Boolean {
        // Only "A" and "AAAA" are recognised; any other record type makes every answer fail the
        // filter, so parseDohResponse returns an empty list.
        return when (recordType) {
            "A" -> isIpv4Address(address)
            "AAAA" -> isIpv6Address(address)
            else -> false
        }
    }

    /**
     * Check if a string is a valid IPv4 address
     */
    private fun isIpv4Address(address: String): Boolean {
        return try {
            val parts = address.split(".")
            parts.size == 4 && parts.all {
                val num = it.toInt()
                num in 0..255
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Check if a string is a valid IPv6 address
     */
    private fun isIpv6Address(address: String): Boolean {
        return try {
            address.contains(":") && address.matches(Regex("^[0-9a-fA-F:]+$"))
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Parse DNS over HTTPS JSON response
     */
    private fun parseDohResponse(jsonResponse: String, recordType: String): List<InetAddress> {
        // Declared outside the try, so if parsing fails part way the addresses already added are
        // still returned rather than discarded.
        val addresses = mutableListOf<InetAddress>()
        try {
            val response = JSONObject(jsonResponse)
            // A response without an Answer array, such as one for a name with no records, leaves
            // the list empty rather than raising.
            if (response.has("Answer")) {
                val answers = response.getJSONArray("Answer")
                for (i in 0 until answers.length()) {
                    val answer = answers.getJSONObject(i)
                    // An answer without a data field throws here, which ends the whole loop
                    // through the outer catch and keeps only the earlier addresses.
                    val data = answer.getString("data")
                    // Filter for requested record type
                    if (matchesRecordType(data, recordType)) {
                        try {
                            // data is an address literal here, so getByName parses it; a string
                            // that passed the IPv6 shape check but is not a real address throws,
                            // is only logged, and leaves the other answers in play.
                            val address = InetAddress.getByName(data)
                            addresses.add(address)
                            LogInstrumentation.d(
                                "HTTPDNSResolver",
                                "Found $recordType record: ${address.hostAddress}"
                            )
                        } catch (e: Exception) {
                            LogInstrumentation.w(
                                "HTTPDNSResolver",
                                "Failed to create InetAddress for $data: ${e.message}"
                            )
                        }
                    }
                }
            }
            LogInstrumentation.i(
                "HTTPDNSResolver",
                "Parsed ${addresses.size} $recordType addresses from HTTP DNS response"
            )
        } catch (e: Exception) {
            LogInstrumentation.w(
                "HTTPDNSResolver",
                "Failed to parse HTTP DNS response: ${e.message}"
            )
        }
        return addresses
    }

    /**
     * Query a single DNS over HTTPS endpoint for specific record type
     */
    private fun queryDohEndpoint(
        hostname: String,
        endpoint: String,
        recordType: String
    ): List<InetAddress> {
        // The query travels as URL parameters, e.g. hostname example.com with type AAAA gives
        // <endpoint>?name=example.com&type=AAAA.
        val url = URL(endpoint + "?name=$hostname&type=$recordType")
        val connection = URLConnectionInstrumentation
            .openConnection(url.openConnection()) as HttpURLConnection
        try {
            // Set up HTTP request for DoH
            connection.requestMethod = "GET"
            // Connect and read each have their own 5 s limit, so a slow endpoint can hold
            // resolveViaDoh for more than 5 s before it moves on.
            connection.connectTimeout = 5000 // 5 seconds timeout
            connection.readTimeout = 5000
            // Asks for the JSON answer format that parseDohResponse reads, rather than binary DNS
            // messages.
            connection.setRequestProperty("Accept", "application/dns-json")
            connection.setRequestProperty("User-Agent", "AlneRen-Android-App")
            LogInstrumentation.d(
                "HTTPDNSResolver",
                "Making HTTP DNS request to $endpoint for $hostname ($recordType)"
            )

            // Make the request
            val responseCode = connection.responseCode
            // Only status 200 is read; any other status is logged and yields an empty list, which
            // resolveViaDoh treats like a no-answer result and moves on to the next endpoint.
            if (responseCode == 200) {
                // Lines are appended without separators, which is harmless for JSON because
                // newlines between tokens are only whitespace.
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                val response = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    response.append(line)
                }
                reader.close()
                LogInstrumentation.d(
                    "HTTPDNSResolver",
                    "HTTP DNS response received: $response"
                )
                return parseDohResponse(response.toString(), recordType)
            } else {
                LogInstrumentation.w(
                    "HTTPDNSResolver",
                    "HTTP DNS request failed with response code: $responseCode"
                )
                return emptyList()
            }
        } catch (e: Exception) {
            LogInstrumentation.w(
                "HTTPDNSResolver",
                "HTTP DNS request failed: ${e.message}"
            )
            // Rethrown after logging so resolveViaDoh can report the exception message as the
            // failure reason; the finally block still disconnects.
            throw e
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Resolve hostname using DNS over HTTPS with fallback for specific record type
     */
    private fun resolveViaDoh(hostname: String, recordType: String): List<InetAddress> {
        // Counts from 1, so the monitor sees 1 for the first endpoint and 2 for the second.
        var attemptNumber = 0
        for (endpoint in dohEndpoints) {
            attemptNumber++
            val startTime = System.currentTimeMillis()
            try {
                LogInstrumentation.d(
                    "HTTPDNSResolver",
                    "Trying DoH endpoint: $endpoint for $recordType records (attempt $attemptNumber)"
                )
                val addresses = queryDohEndpoint(hostname, endpoint, recordType)
                // Elapsed wall-clock time covers connecting, downloading and parsing for this one
                // endpoint.
                val resolutionTime = System.currentTimeMillis() - startTime
                if (addresses.isNotEmpty()) {
                    LogInstrumentation.i(
                        "HTTPDNSResolver",
                        "HTTP DNS successful for $hostname ($recordType) using $endpoint: ${addresses.size} addresses"
                    )
                    // Log successful HTTP DNS resolution to New Relic
                    newRelicMonitor.recordHttpDnsSuccess(
                        hostname,
                        "$endpoint/$recordType",
                        addresses,
                        resolutionTime,
                        attemptNumber
                    )
                    // Returning here skips the remaining endpoints; e.g. if the first endpoint
                    // throws and the second returns two addresses, the monitor receives a failure
                    // with attempt 1, then a success with attempt 2.
                    return addresses
                } else {
                    LogInstrumentation.w(
                        "HTTPDNSResolver",
                        "No $recordType addresses from HTTP DNS endpoint $endpoint for $hostname"
                    )
                    newRelicMonitor.recordHttpDnsFailure(
                        hostname,
                        "$endpoint/$recordType",
                        "No $recordType addresses returned",
                        resolutionTime,
                        attemptNumber
                    )
                }
            } catch (e: Exception) {
                // The exception is absorbed after reporting so one unreachable endpoint never
                // stops the loop; a null message is reported as Unknown error.
                val resolutionTime = System.currentTimeMillis() - startTime
                val errorMessage = e.message ?: "Unknown error"
                LogInstrumentation.w(
                    "HTTPDNSResolver",
                    "HTTP DNS failed for $hostname ($recordType) using $endpoint: $errorMessage"
                )
                // Log HTTP DNS failure to New Relic
                newRelicMonitor.recordHttpDnsFailure(
                    hostname,
                    "$endpoint/$recordType",
                    errorMessage,
                    resolutionTime,
                    attemptNumber
                )
            }
        }
        LogInstrumentation.w(
            "HTTPDNSResolver",
            "All HTTP DNS endpoints failed for $hostname ($recordType)"
        )
        // Callers get an empty list rather than an exception when every endpoint fails.
        return emptyList()
    }

    /**
     * Resolve hostname using DNS over HTTPS (both A and AAAA records)
     */
    fun resolve(hostname: String): List<InetAddress> {
        LogInstrumentation.i("HTTPDNSResolver", "Attempting to resolve $hostname using HTTP DNS (DoH)")

        // Query both A (IPv4) and AAAA (IPv6) records separately
        val ipv4Addresses = resolveViaDoh(hostname, "A")
        // The two lookups run one after the other on the calling thread, so worst-case latency is
        // the sum of both record-type searches.
        val ipv6Addresses = resolveViaDoh(hostname, "AAAA")

        // IPv4 results come first in the combined list, then IPv6; an empty result means neither
        // record type resolved.
        val allAddresses = ipv4Addresses + ipv6Addresses

        LogInstrumentation.i(
            "HTTPDNSResolver",
            "HTTP DNS resolution complete for $hostname: ${ipv4Addresses.size} IPv4, ${ipv6Addresses.size} IPv6 addresses"
        )

        return allAddresses
    }
}
