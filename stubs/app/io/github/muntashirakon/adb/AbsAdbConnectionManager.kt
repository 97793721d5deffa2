// Stand-in for libadb-android's AbsAdbConnectionManager (the library is not served here). It talks to a stand-in
// watch adbd (stubs/host) over plain TCP instead of ADB's TLS wire protocol, keeping what the installer relies on:
// pairing with a 6-digit code binds this manager's certificate to the watch, connect succeeds only for a paired
// certificate, and each stream ("sync:", "shell:…") is a byte pipe to the watch's service.
//   pair:    "PAIR <code> <cert sha-256> <device name>\n"  -> "OK\n" | "FAIL <reason>\n"
//   connect: "CNXN <cert sha-256>\n"                      -> "OK\n" | "FAIL <reason>\n"
//   stream:  "OPEN <cert sha-256> <destination>\n"         -> "OK\n", then the service's bytes both ways
package io.github.muntashirakon.adb

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.cert.Certificate

abstract class AbsAdbConnectionManager {
    @Volatile private var endpoint: InetSocketAddress? = null

    protected abstract fun getPrivateKey(): PrivateKey

    protected abstract fun getCertificate(): Certificate

    protected abstract fun getDeviceName(): String

    /** False when the watch refuses the code or cannot be reached. */
    fun pair(host: String, port: Int, pairingCode: String): Boolean = runCatching {
        request(InetSocketAddress(host, port), "PAIR $pairingCode ${fingerprint()} ${getDeviceName().replace(' ', '_')}").close()
    }.isSuccess

    /** False when the watch refuses this (unpaired) certificate or cannot be reached. */
    fun connect(host: String, port: Int): Boolean = runCatching {
        val address = InetSocketAddress(host, port)
        request(address, "CNXN ${fingerprint()}").close()
        endpoint = address
    }.isSuccess

    @Throws(IOException::class)
    fun disconnect() {
        endpoint = null
    }

    @Throws(IOException::class, InterruptedException::class)
    fun openStream(service: Int, vararg args: String): AdbStream {
        require(service == SYNC) { "Unsupported service $service" }
        return openStream("sync:" + args.joinToString(""))
    }

    @Throws(IOException::class, InterruptedException::class)
    fun openStream(destination: String): AdbStream {
        val address = endpoint ?: throw IOException("Not connected to any ADB daemon.")
        return AdbStream(request(address, "OPEN ${fingerprint()} $destination"))
    }

    private fun fingerprint(): String =
        MessageDigest.getInstance("SHA-256").digest(getCertificate().encoded).joinToString("") { "%02x".format(it) }

    // Sends one request line and returns the socket once the daemon answered OK.
    private fun request(address: InetSocketAddress, line: String): Socket {
        val socket = Socket()
        try {
            socket.connect(address, 5_000)
            socket.soTimeout = 30_000
            socket.getOutputStream().apply { write("$line\n".toByteArray()); flush() }
            val reply = readLine(socket.getInputStream())
            if (reply != "OK") throw IOException(reply?.removePrefix("FAIL ")?.ifBlank { null } ?: "Connection closed by the ADB daemon.")
            return socket
        } catch (e: IOException) {
            socket.close()
            throw e
        }
    }

    private fun readLine(input: InputStream): String? {
        val out = StringBuilder()
        while (true) {
            val b = input.read()
            if (b < 0) return if (out.isEmpty()) null else out.toString()
            if (b == '\n'.code) return out.toString()
            out.append(b.toChar())
        }
    }

    private companion object {
        const val SYNC = 12
    }
}

class AdbStream internal constructor(private val socket: Socket) : AutoCloseable {
    @Throws(IOException::class)
    fun openInputStream(): InputStream = socket.getInputStream()

    @Throws(IOException::class)
    fun openOutputStream(): OutputStream = socket.getOutputStream()

    override fun close() {
        socket.close()
    }
}
