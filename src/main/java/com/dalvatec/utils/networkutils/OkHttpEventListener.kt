/*
 * Measures per-call phase durations for OkHttp: DNS lookup, TCP connect, TLS handshake and the
 * whole call. Each start callback stores a System.nanoTime stamp, and the matching end callback
 * computes the elapsed milliseconds. Each duration is printed and set as a New Relic attribute
 * under a fixed name. The nested factory creates a fresh listener per call, so the timestamp
 * fields belong to a single call; the end handlers depend on OkHttp firing the matching start
 * event first.
 */
package com.dalvatec.utils.networkutils

import com.newrelic.agent.android.NewRelic
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol

class OkHttpEventListener : EventListener() {
    /**
     * Nanosecond stamps from System.nanoTime, meaningful only as differences within this one call.
     */
    private var dnsStartNanos: Long = 0
    private var dnsEndNanos: Long = 0
    private var secureConnectStartNanos: Long = 0
    private var secureConnectEndNanos: Long = 0
    private var connectStartNanos: Long = 0
    private var connectEndNanos: Long = 0

    private var callStartNanos: Long = 0
    private var callEndNanos: Long = 0

    override fun callEnd(call: Call) {
        super.callEnd(call)
        callEndNanos = System.nanoTime()
        // toMillis truncates, e.g. 1,999,999 ns becomes 1 ms.
        val callTime =
            TimeUnit.NANOSECONDS.toMillis(callEndNanos - callStartNanos)
        println("Call Time for $callTime: $callTime" + "ms")
        // The attribute name is fixed, so each finished call replaces the value left by the
        // previous one.
        NewRelic.setAttribute("callTime", callTime.toDouble());
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        callStartNanos = System.nanoTime()
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        connectEndNanos = System.nanoTime()
        // A call that reuses a pooled connection fires no connect events, so connectTime is
        // updated only when a new connection is opened.
        val connectTime =
            TimeUnit.NANOSECONDS.toMillis(connectEndNanos - connectStartNanos)
        println("Connect Time for $connectTime: $connectTime" + "ms")
        NewRelic.setAttribute("connectTime", connectTime.toDouble());
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        connectStartNanos = System.nanoTime()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        dnsEndNanos = System.nanoTime()
        // When no lookup happens, as with a reused connection, no DNS events fire and
        // dnsLookupTime keeps its last value.
        val dnsLookupTime =
            TimeUnit.NANOSECONDS.toMillis(dnsEndNanos - dnsStartNanos)
        println("DNS Lookup Time for $domainName: $dnsLookupTime" + "ms")
        NewRelic.setAttribute("dnsLookupTime", dnsLookupTime.toDouble());
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        dnsStartNanos = System.nanoTime()
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        secureConnectEndNanos = System.nanoTime()
        // secureConnect events fire only for TLS connections, so plain HTTP calls never update
        // sslHandshakeTime.
        val sslHandshakeTime =
            TimeUnit.NANOSECONDS.toMillis(secureConnectEndNanos - secureConnectStartNanos)
        println("SSL Handshake Time for $sslHandshakeTime: $sslHandshakeTime" + "ms")
        NewRelic.setAttribute("sslHandshakeTime", sslHandshakeTime.toDouble());
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        secureConnectStartNanos = System.nanoTime()
    }

    class EventListenerFactory : EventListener.Factory {
        /**
         * A new listener per call keeps concurrent calls from overwriting each other's timestamps.
         */
        override fun create(call: Call): EventListener {
            return OkHttpEventListener()
        }
    }
}
