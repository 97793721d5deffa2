// Stand-in for libadb-android's AdbMdns (the library is not served here; this host has no mDNS). Discovery answers
// from settings: the system property jugglepal.adb.mdns.<service type> = host:port (e.g.
// jugglepal.adb.mdns.adb-tls-pairing=<address>:<port>) is reported once after start(); without it nothing is found.
package io.github.muntashirakon.adb.android

import android.content.Context
import java.net.InetAddress

class AdbMdns(context: Context, private val serviceType: String, private val listener: OnAdbDaemonDiscoveredListener) {
    fun interface OnAdbDaemonDiscoveredListener {
        fun onPortChanged(hostAddress: InetAddress?, port: Int)
    }

    @Volatile private var running = false

    fun start() {
        running = true
        val value = System.getProperty("jugglepal.adb.mdns.$serviceType") ?: return
        val host = value.substringBeforeLast(':')
        val port = value.substringAfterLast(':').toIntOrNull() ?: return
        Thread {
            val address = runCatching { InetAddress.getByName(host) }.getOrNull()
            if (running) listener.onPortChanged(address, port)
        }.start()
    }

    fun stop() {
        running = false
    }
}
