// Stand-in for a Wear OS watch's adbd with Wireless debugging on (a device), for the libadb stand-in in stubs/app:
// it listens on this machine's loopback at ports the system picks (pairingPort, connectPort), pairs a certificate
// that shows the right 6-digit code, lets paired certificates connect and open streams, and serves them like adbd:
// "sync:" takes SEND <path>,<mode> / DATA (at most 64 KiB each) / DONE <mtime> and answers OKAY, or FAIL with a
// reason (e.g. no space left); "shell:" runs `pm install -r <file>` (a zip with an AndroidManifest.xml installs,
// unless the device was made to refuse it) and `rm -f <file>`, then closes the stream. It keeps what it is sent.
package com.db97531.jugglepal.host

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream
import kotlin.concurrent.thread

class WatchAdbDevice(
    private val pairingCode: String,
    private val freeSpace: Long = Long.MAX_VALUE,
    private val installRefusal: String? = null,
) : Closeable {
    private val pairingServer = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val connectServer = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val paired = ConcurrentHashMap.newKeySet<String>()
    val pairingPort: Int get() = pairingServer.localPort
    val connectPort: Int get() = connectServer.localPort

    /** Files pushed to the watch, by path. */
    val files = ConcurrentHashMap<String, ByteArray>()

    /** Installed APKs, by the path they were installed from. */
    val installed = ConcurrentHashMap<String, ByteArray>()

    /** Every sync packet received, as "ID value" (DATA with its length, DONE with its mtime). */
    val syncPackets: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        serve(pairingServer) { socket, line ->
            val (_, code, fingerprint) = line.split(' ') + listOf("", "", "")
            if (line.startsWith("PAIR ") && code == pairingCode) {
                paired += fingerprint
                reply(socket, "OK")
            } else {
                reply(socket, "FAIL Wrong pairing code")
            }
            socket.close()
        }
        serve(connectServer) { socket, line ->
            val parts = line.split(' ', limit = 3)
            when {
                parts.getOrNull(1) !in paired -> reply(socket, "FAIL Device not paired").also { socket.close() }
                parts[0] == "CNXN" -> reply(socket, "OK").also { socket.close() }
                parts[0] == "OPEN" && parts[2] == "sync:" -> reply(socket, "OK").also { sync(socket) }
                parts[0] == "OPEN" && parts[2].startsWith("shell:") -> reply(socket, "OK").also { shell(socket, parts[2].removePrefix("shell:")) }
                else -> reply(socket, "FAIL closed").also { socket.close() }
            }
        }
    }

    private fun serve(server: ServerSocket, handle: (Socket, String) -> Unit) = thread(isDaemon = true) {
        while (!server.isClosed) {
            val socket = runCatching { server.accept() }.getOrNull() ?: break
            thread(isDaemon = true) { runCatching { socket.use { handle(it, readLine(it.getInputStream())) } } }
        }
    }

    private fun readLine(input: InputStream): String {
        val out = StringBuilder()
        while (true) {
            val b = input.read()
            if (b < 0 || b == '\n'.code) return out.toString()
            out.append(b.toChar())
        }
    }

    private fun reply(socket: Socket, line: String) = socket.getOutputStream().apply { write("$line\n".toByteArray()); flush() }

    private fun sync(socket: Socket) {
        val input = DataInputStream(socket.getInputStream())
        val output = socket.getOutputStream()
        fun packet(): Pair<String, Int> {
            val id = ByteArray(4).also { input.readFully(it) }.toString(Charsets.US_ASCII)
            val raw = ByteArray(4).also { input.readFully(it) }
            val value = (raw[0].toInt() and 0xff) or ((raw[1].toInt() and 0xff) shl 8) or
                ((raw[2].toInt() and 0xff) shl 16) or ((raw[3].toInt() and 0xff) shl 24)
            syncPackets += "$id $value"
            return id to value
        }
        val (send, length) = packet()
        if (send != "SEND") return fail(output, "unknown sync command $send")
        val target = ByteArray(length).also { input.readFully(it) }.toString(Charsets.UTF_8)
        val path = target.substringBeforeLast(',')
        val data = ByteArrayOutputStream()
        while (true) {
            val (id, value) = packet()
            when (id) {
                "DATA" -> {
                    if (value > 64 * 1024) return fail(output, "DATA too large: $value")
                    data.write(ByteArray(value).also { input.readFully(it) })
                }
                "DONE" -> {
                    if (data.size() > freeSpace) return fail(output, "No space left on device")
                    files[path] = data.toByteArray()
                    output.write("OKAY".toByteArray() + ByteArray(4))
                    output.flush()
                    return
                }
                else -> return fail(output, "unknown sync packet $id")
            }
        }
    }

    private fun fail(output: OutputStream, message: String) {
        val bytes = message.toByteArray()
        output.write("FAIL".toByteArray() + byteArrayOf(bytes.size.toByte(), (bytes.size shr 8).toByte(), 0, 0) + bytes)
        output.flush()
    }

    private fun shell(socket: Socket, command: String) {
        val args = command.trim().split(Regex("\\s+"))
        val output = when {
            args.take(3) == listOf("pm", "install", "-r") -> {
                val apk = files[args.getOrElse(3) { "" }]
                when {
                    apk == null -> "Failure [INSTALL_FAILED_INVALID_URI]\n"
                    !isApk(apk) -> "Failure [INSTALL_PARSE_FAILED_NOT_APK]\n"
                    installRefusal != null -> "$installRefusal\n"
                    else -> "Success\n".also { installed[args[3]] = apk }
                }
            }
            args.take(2) == listOf("rm", "-f") -> "".also { args.drop(2).forEach { files.remove(it) } }
            else -> "/system/bin/sh: ${args.first()}: inaccessible or not found\n"
        }
        socket.getOutputStream().apply { write(output.toByteArray()); flush() }
    }

    private fun isApk(bytes: ByteArray): Boolean = runCatching {
        ZipInputStream(bytes.inputStream()).use { zip -> generateSequence { zip.nextEntry }.any { it.name == "AndroidManifest.xml" } }
    }.getOrDefault(false)

    override fun close() {
        pairingServer.close()
        connectServer.close()
    }
}
