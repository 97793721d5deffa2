/*
 * Installs an APK bundled in the app's assets onto a paired watch over wireless ADB and reports
 * progress as JSON status snapshots. Each public entry point checks its input, sets busy, and runs
 * one background job that finds or takes an endpoint, pairs and/or connects through the shared
 * connection manager, then calls install. install verifies the APK's package name and signer
 * against this app, streams it over the sync service, runs pm install and records the APK's
 * digest. Shared preferences keep the pairing and last endpoint between runs, and every step goes
 * through update, which pushes statusJson to the callback.
 */
package com.db97531.jugglepal.wearinstall

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import io.github.muntashirakon.adb.android.AdbMdns
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Installs the embedded Wear OS APK on a watch over wireless ADB.
 */
class WearAdbInstaller(
    private val context: Context,
    private val onStateChanged: (String) -> Unit
) {
    /**
     * Preference keys: the pairing flag and last host are written by every pairing path, while the
     * connect host and port are saved only after a successful connect.
     */
    companion object {
        private const val ASSET_NAME = "JugglePal-wear-release.apk"
        private const val REMOTE_APK = "/data/local/tmp/JugglePal-wear-release.apk"
        private const val KEY_PAIRED = "paired"
        private const val KEY_LAST_HOST = "last_host"
        private const val KEY_LAST_CONNECT_HOST = "last_connect_host"
        private const val KEY_LAST_CONNECT_PORT = "last_connect_port"
        private const val KEY_LAST_INSTALLED_DIGEST = "last_installed_digest"
    }

    /**
     * One mDNS result or user-entered target; host is an address string, with IPv6 brackets
     * already stripped.
     */
    private data class Endpoint(val host: String, val port: Int)

    /**
     * Every job runs on the IO dispatcher because discovery, pairing, connecting and the file
     * transfer all block. A SupervisorJob keeps one job's failure from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val prefs = context.getSharedPreferences("jugglepal_wear_adb", Context.MODE_PRIVATE)
    /**
     * SHA-256 of the bundled asset, read once on first use. It is compared with the stored digest
     * to tell whether the watch already has this exact build.
     */
    private val embeddedDigest: String by lazy {
        context.assets.open(ASSET_NAME).use { input -> sha256(input) }
    }

    /**
     * These fields are written from background jobs and read by statusJson on any thread. busy is
     * set before a job launches and cleared after it ends, whether it succeeded or failed.
     */
    @Volatile private var busy = false
    @Volatile private var connected = false
    @Volatile private var phase = "idle"
    @Volatile private var message = "Ready to install JugglePal"
    @Volatile private var progress = 0

    /**
     * savedHost falls back to the last paired host when no connect host was saved. Because of
     * short-circuiting, embeddedDigest is only computed once a digest has been stored. With no
     * stored digest, installedCurrent, updateAvailable and hasInstalledBefore are all false.
     */
    fun statusJson(): String = JSONObject().apply {
        put("busy", busy)
        put("phase", phase)
        put("message", message)
        put("progress", progress)
        put("connected", connected)
        put("paired", prefs.getBoolean(KEY_PAIRED, false))
        put("savedHost", prefs.getString(KEY_LAST_CONNECT_HOST, prefs.getString(KEY_LAST_HOST, "")).orEmpty())
        put("savedPort", prefs.getInt(KEY_LAST_CONNECT_PORT, 0))
        val installed = prefs.getString(KEY_LAST_INSTALLED_DIGEST, "").orEmpty()
        put("installedCurrent", installed.isNotBlank() && installed == embeddedDigest)
        put("updateAvailable", installed.isNotBlank() && installed != embeddedDigest)
        put("hasInstalledBefore", installed.isNotBlank())
        // Opening and closing the asset only probes whether it exists. A missing asset sets the
        // flag to false instead of throwing.
        runCatching { context.assets.open(ASSET_NAME).close() }
            .onSuccess { put("hasEmbeddedApk", true) }
            .onFailure { put("hasEmbeddedApk", false) }
    }.toString()

    /**
     * Returns false at once for anything other than exactly six digits after trimming, or while a
     * job is running. True only means a job started; its outcome arrives through onStateChanged.
     */
    fun pairAndInstall(pairingCode: String): Boolean {
        val code = pairingCode.trim()
        if (!code.matches(Regex("\\d{6}")) || busy) return false
        busy = true
        scope.launch {
            runCatching {
                update("discovering", "Looking for the watch pairing screen…", 5)
                // Waits up to 30 s for the watch's pairing service and takes the first result from
                // any host.
                val pair = discover("adb-tls-pairing", 30_000L, null)
                    ?: error("Pairing service not found. Keep ‘Pair device with pairing code’ open on the watch.")
                val manager = Db97531AdbConnectionManager.getInstance(context)
                // Drops any earlier connection first, and ignores errors if there was none.
                runCatching { manager.disconnect() }
                update("pairing", "Pairing with ${pair.host}…", 12)
                check(manager.pair(pair.host, pair.port, code)) { "The pairing code was rejected." }
                prefs.edit().putBoolean(KEY_PAIRED, true).putString(KEY_LAST_HOST, pair.host).apply()

                update("connecting", "Pairing complete. Connecting to the watch…", 18)
                // The connect port differs from the pairing port, so discovery runs again. It
                // looks first on the host that just paired, for up to 25 s, then on any host for
                // up to 8 s.
                val connect = discover("adb-tls-connect", 25_000L, pair.host)
                    ?: discover("adb-tls-connect", 8_000L, null)
                    ?: error("Paired, but the watch connection port was not found. Return to Wireless debugging and try Install again.")
                check(manager.connect(connect.host, connect.port)) { "Could not open the ADB connection to the watch." }
                connected = true
                prefs.edit()
                    .putBoolean(KEY_PAIRED, true)
                    .putString(KEY_LAST_HOST, connect.host)
                    .putString(KEY_LAST_CONNECT_HOST, connect.host)
                    .putInt(KEY_LAST_CONNECT_PORT, connect.port)
                    .apply()
                // install throws on any failure, so the endpoint saved above stays stored even
                // when the install fails.
                install(manager)
            }.onFailure(::fail)
            busy = false
        }
        return true
    }

    /**
     * Needs no pairing code. It relies on an earlier pairing and looks for the connect service,
     * first on the saved host for up to 18 s, then on any host. With no saved host, the first
     * search already accepts any host.
     */
    fun installPaired(): Boolean {
        if (busy) return false
        busy = true
        scope.launch {
            runCatching {
                update("connecting", "Looking for a paired watch…", 8)
                val connect = discover("adb-tls-connect", 18_000L, prefs.getString(KEY_LAST_HOST, null))
                    ?: discover("adb-tls-connect", 8_000L, null)
                    ?: error("No paired watch found. Open Wireless debugging on the watch, or pair it first.")
                val manager = Db97531AdbConnectionManager.getInstance(context)
                runCatching { manager.disconnect() }
                check(manager.connect(connect.host, connect.port)) { "Could not connect to the paired watch." }
                connected = true
                prefs.edit()
                    .putBoolean(KEY_PAIRED, true)
                    .putString(KEY_LAST_HOST, connect.host)
                    .putString(KEY_LAST_CONNECT_HOST, connect.host)
                    .putInt(KEY_LAST_CONNECT_PORT, connect.port)
                    .apply()
                install(manager)
            }.onFailure(::fail)
            busy = false
        }
        return true
    }

    /**
     * Pairs only, and installs nothing. The saved connect endpoint is removed because the connect
     * port is not known yet. The user must then call installEndpoint with the port shown on the
     * watch.
     */
    fun pairManual(host: String, pairingPort: Int, pairingCode: String): Boolean {
        // Brackets are stripped, so "[fe80::1]" and "fe80::1" give the same host.
        val cleanHost = host.trim().removePrefix("[").removeSuffix("]")
        val code = pairingCode.trim()
        if (busy || cleanHost.isBlank() || pairingPort !in 1..65535 || !code.matches(Regex("\\d{6}"))) return false
        busy = true
        scope.launch {
            runCatching {
                val manager = Db97531AdbConnectionManager.getInstance(context)
                runCatching { manager.disconnect() }
                update("pairing", "Pairing with $cleanHost:$pairingPort…", 15)
                check(manager.pair(cleanHost, pairingPort, code)) { "The pairing code was rejected." }
                prefs.edit()
                    .putBoolean(KEY_PAIRED, true)
                    .putString(KEY_LAST_HOST, cleanHost)
                    .remove(KEY_LAST_CONNECT_HOST)
                    .remove(KEY_LAST_CONNECT_PORT)
                    .apply()
                connected = false
                update("paired", "Watch paired ✓. Return to Wireless debugging and enter the IP address and port shown there.", 100)
            }.onFailure(::fail)
            busy = false
        }
        return true
    }

    /**
     * Connects to a user-given endpoint and installs, with no discovery. It assumes the pairing is
     * already in place.
     */
    fun installEndpoint(host: String, connectPort: Int): Boolean {
        val cleanHost = host.trim().removePrefix("[").removeSuffix("]")
        if (busy || cleanHost.isBlank() || connectPort !in 1..65535) return false
        busy = true
        scope.launch {
            runCatching {
                val manager = Db97531AdbConnectionManager.getInstance(context)
                runCatching { manager.disconnect() }
                update("connecting", "Connecting to $cleanHost:$connectPort…", 10)
                check(manager.connect(cleanHost, connectPort)) {
                    "Could not connect to the paired watch. Check the IP and port shown under Wireless debugging."
                }
                connected = true
                prefs.edit()
                    .putBoolean(KEY_PAIRED, true)
                    .putString(KEY_LAST_HOST, cleanHost)
                    .putString(KEY_LAST_CONNECT_HOST, cleanHost)
                    .putInt(KEY_LAST_CONNECT_PORT, connectPort)
                    .apply()
                install(manager)
            }.onFailure(::fail)
            busy = false
        }
        return true
    }

    /**
     * Runs on the caller's thread, so the state callback also fires there. It only clears stored
     * endpoint data, and the last installed digest is kept.
     */
    fun forgetSavedPairing(): Boolean {
        if (busy) return false
        prefs.edit()
            .remove(KEY_LAST_HOST)
            .remove(KEY_LAST_CONNECT_HOST)
            .remove(KEY_LAST_CONNECT_PORT)
            .putBoolean(KEY_PAIRED, false)
            .apply()
        connected = false
        update("idle", "Enter the IP, pairing port and code shown on the watch.", 0)
        return true
    }

    /**
     * Both ports must lie in 1..65535 and the code must be six digits. The same host is used for
     * pairing and for connecting.
     */
    fun pairAndInstallManual(
        host: String,
        pairingPort: Int,
        pairingCode: String,
        connectPort: Int
    ): Boolean {
        val cleanHost = host.trim().removePrefix("[").removeSuffix("]")
        val code = pairingCode.trim()
        if (busy || cleanHost.isBlank() || pairingPort !in 1..65535 || connectPort !in 1..65535
            || !code.matches(Regex("\\d{6}"))
        ) return false
        busy = true
        scope.launch {
            runCatching {
                val manager = Db97531AdbConnectionManager.getInstance(context)
                runCatching { manager.disconnect() }
                update("pairing", "Pairing with $cleanHost:$pairingPort…", 10)
                check(manager.pair(cleanHost, pairingPort, code)) { "The pairing code was rejected." }
                update("connecting", "Connecting to $cleanHost:$connectPort…", 18)
                check(manager.connect(cleanHost, connectPort)) {
                    "Could not connect to the watch debugging port."
                }
                connected = true
                prefs.edit()
                    .putBoolean(KEY_PAIRED, true)
                    .putString(KEY_LAST_HOST, cleanHost)
                    .putString(KEY_LAST_CONNECT_HOST, cleanHost)
                    .putInt(KEY_LAST_CONNECT_PORT, connectPort)
                    .apply()
                install(manager)
            }.onFailure(::fail)
            busy = false
        }
        return true
    }

    /**
     * Cancelling the scope ends any running job, and jobs launched on it afterwards do not run.
     */
    fun close() {
        runCatching { Db97531AdbConnectionManager.getInstance(context).disconnect() }
        connected = false
        scope.cancel()
    }

    /**
     * Progress for the upload runs from 22 to 80. For example, with 3 MB sent of 6 MB, p = 22 +
     * 0.5 × 58 = 51 and the text shows 50%. coerceAtLeast(1) avoids dividing by zero for an empty
     * file.
     */
    private fun install(manager: Db97531AdbConnectionManager) {
        val apk = prepareAndVerifyApk()
        update("uploading", "Sending JugglePal to the watch…", 22)
        pushApk(manager, apk) { sent, total ->
            val p = 22 + (sent.toDouble() / total.coerceAtLeast(1L) * 58.0).toInt()
            update("uploading", "Sending JugglePal to the watch… ${(sent * 100L / total.coerceAtLeast(1L)).coerceIn(0L, 100L)}%", p.coerceIn(22, 80))
        }

        update("installing", "Installing JugglePal on the watch…", 86)
        // "-r" replaces an existing install. The temp file is removed afterwards whatever the
        // result, and errors from that removal are ignored.
        val output = shell(manager, "pm install -r $REMOTE_APK")
        runCatching { shell(manager, "rm -f $REMOTE_APK") }
        // pm's output is the only signal of success. Any text without "Success" becomes the error
        // message, and an empty output gets a generic one.
        if (!output.contains("Success", ignoreCase = true)) {
            error(output.trim().ifBlank { "Wear OS did not confirm the installation." })
        }
        // The digest is stored only after a confirmed install, which is what makes statusJson
        // report installedCurrent.
        prefs.edit().putString(KEY_LAST_INSTALLED_DIGEST, embeddedDigest).apply()
        update("done", "JugglePal installed on the watch ✓", 100)
        runCatching { manager.disconnect() }
        connected = false
    }

    /**
     * Copies the asset to the cache dir, overwriting any earlier copy, because
     * getPackageArchiveInfo needs a file path. Files under 1,000,000 bytes are rejected.
     */
    private fun prepareAndVerifyApk(): File {
        update("verifying", "Verifying the embedded JugglePal APK…", 20)
        val apk = File(context.cacheDir, ASSET_NAME)
        context.assets.open(ASSET_NAME).use { input ->
            apk.outputStream().use { output -> input.copyTo(output) }
        }
        check(apk.length() >= 1_000_000L) { "The embedded Wear APK is missing or incomplete." }

        val packageManager = context.packageManager
        // API 33+ takes PackageInfoFlags. API 28–32 use GET_SIGNING_CERTIFICATES, and older
        // versions use GET_SIGNATURES, to match what signingDigests reads.
        val archive = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageArchiveInfo(
                apk.absolutePath,
                PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
            packageManager.getPackageArchiveInfo(apk.absolutePath, flags)
        } ?: error("The embedded Wear APK could not be read.")

        // The watch APK must carry the same package name as this app.
        check(archive.packageName == context.packageName) {
            "Unexpected Wear APK package: ${archive.packageName}"
        }

        val installed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
            packageManager.getPackageInfo(context.packageName, flags)
        }

        val archiveDigests = signingDigests(archive)
        val installedDigests = signingDigests(installed)
        // At least one certificate digest must appear in both sets. An empty set on either side
        // fails.
        check(archiveDigests.intersect(installedDigests).isNotEmpty()) {
            "Wear APK signature does not match this DB97531 release."
        }
        return apk
    }

    @Suppress("DEPRECATION")
    private fun signingDigests(info: PackageInfo): Set<String> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return (info.signatures ?: emptyArray()).map { sha256(it.toByteArray()) }.toSet()
        }
        val signingInfo = info.signingInfo ?: return emptySet()
        val signatures = if (signingInfo.hasMultipleSigners()) {
            signingInfo.apkContentsSigners
        } else {
            signingInfo.signingCertificateHistory
        } ?: emptyArray()
        return signatures.map { sha256(it.toByteArray()) }.toSet()
    }

    /**
     * Lowercase hex, two characters per byte, so the result is 64 characters.
     */
    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun pushApk(
        manager: Db97531AdbConnectionManager,
        apk: File,
        onProgress: (Long, Long) -> Unit
    ) {
        // Service 12 is the ADB sync service.
        val stream = manager.openStream(12)
        try {
            val output = stream.openOutputStream()
            val input = stream.openInputStream()
            // Sync SEND payload: remote path, a comma, then the file mode. The id and length are
            // written first, then the payload bytes.
            val target = "$REMOTE_APK,0644".toByteArray(Charsets.UTF_8)
            writePacket(output, "SEND", target.size)
            output.write(target)

            val total = apk.length()
            var sent = 0L
            apk.inputStream().use { file ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = file.read(buffer)
                    if (read < 0) break
                    writePacket(output, "DATA", read)
                    output.write(buffer, 0, read)
                    sent += read
                    onProgress(sent, total)
                }
            }
            // DONE carries the file's modification time in seconds since the epoch, not a length.
            writePacket(output, "DONE", (System.currentTimeMillis() / 1000L).toInt())
            output.flush()

            // The reply is a 4-byte id plus a little-endian length. For FAIL, that length is the
            // size of the message, clamped to 0..1 MiB before reading.
            val id = String(readExactly(input, 4), Charsets.US_ASCII)
            val length = readLe32(input)
            if (id == "FAIL") {
                val msg = length.coerceIn(0, 1 shl 20)
                throw IllegalStateException("ADB upload failed: ${String(readExactly(input, msg), Charsets.UTF_8)}")
            }
            check(id == "OKAY") { "Unexpected ADB upload response: $id" }
        } finally {
            runCatching { stream.close() }
        }
    }

    /**
     * Reads until end of stream and returns everything as UTF-8. Reads that return 0 bytes are
     * skipped.
     */
    private fun shell(manager: Db97531AdbConnectionManager, command: String): String {
        val stream = manager.openStream("shell:$command")
        try {
            val input = stream.openInputStream()
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            while (true) {
                val read = try {
                    val value = input.read(buffer)
                    if (value == 0) continue
                    value
                } catch (error: IOException) {
                    // Some close paths surface as IOException instead of -1. Those that match
                    // isTerminalStreamClose end the output normally, and the rest propagate.
                    if (error.isTerminalStreamClose()) -1 else throw error
                }
                if (read < 0) break
                output.write(buffer, 0, read)
            }
            return output.toString(Charsets.UTF_8.name())
        } finally {
            runCatching { stream.close() }
        }
    }

    /**
     * Joins the messages of the whole cause chain, lowercases them, and looks for any of four
     * phrases.
     */
    private fun Throwable.isTerminalStreamClose(): Boolean {
        val message = generateSequence(this as Throwable?) { it.cause }
            .joinToString(" ") { it.message.orEmpty() }
            .lowercase()
        return "stream closed" in message ||
            "stream is closed" in message ||
            "connection closed" in message ||
            "closed unexpectedly" in message
    }

    /**
     * Writes a 4-byte ASCII id and then the value as little-endian 32 bits. For example, 65536
     * becomes bytes 00 00 01 00.
     */
    private fun writePacket(out: OutputStream, id: String, value: Int) {
        out.write(id.toByteArray(Charsets.US_ASCII))
        out.write(
            byteArrayOf(
                (value and 0xff).toByte(),
                ((value ushr 8) and 0xff).toByte(),
                ((value ushr 16) and 0xff).toByte(),
                ((value ushr 24) and 0xff).toByte()
            )
        )
    }

    /**
     * Inverse of writePacket's value encoding. Bytes 10 00 00 00 give 16, and a set top bit gives
     * a negative Int.
     */
    private fun readLe32(input: InputStream): Int {
        val bytes = readExactly(input, 4)
        return (bytes[0].toInt() and 0xff) or
            ((bytes[1].toInt() and 0xff) shl 8) or
            ((bytes[2].toInt() and 0xff) shl 16) or
            ((bytes[3].toInt() and 0xff) shl 24)
    }

    /**
     * Loops because read may return fewer bytes than asked. Hitting end of stream before count
     * bytes throws.
     */
    private fun readExactly(input: InputStream, count: Int): ByteArray {
        val bytes = ByteArray(count)
        var offset = 0
        while (offset < count) {
            val read = input.read(bytes, offset, count - offset)
            if (read < 0) error("ADB connection closed unexpectedly.")
            offset += read
        }
        return bytes
    }

    /**
     * Blocks for up to timeoutMs and returns null if nothing matched. compareAndSet keeps only the
     * first matching result, even if more callbacks come in before stop.
     */
    private fun discover(service: String, timeoutMs: Long, preferredHost: String?): Endpoint? {
        val found = AtomicReference<Endpoint?>(null)
        val ready = CountDownLatch(1)
        val mdns = AdbMdns(context, service) { address, port ->
            val host = address?.hostAddress ?: return@AdbMdns
            // With a preferred host, results from other hosts are ignored and the search waits for
            // a match or the timeout.
            if (preferredHost != null && !sameHost(host, preferredHost)) return@AdbMdns
            if (found.compareAndSet(null, Endpoint(host, port))) ready.countDown()
        }
        mdns.start()
        try {
            ready.await(timeoutMs, TimeUnit.MILLISECONDS)
        } finally {
            mdns.stop()
        }
        return found.get()
    }

    /**
     * Compares without any IPv6 scope suffix and without case, so "fe80::1%wlan0" matches
     * "FE80::1".
     */
    private fun sameHost(discoveredHost: String, preferredHost: String): Boolean =
        discoveredHost.substringBefore('%').equals(preferredHost.substringBefore('%'), ignoreCase = true)

    /**
     * Sets all three fields before building the snapshot, so the callback sees them all together.
     * Progress is clamped to 0..100.
     */
    private fun update(nextPhase: String, nextMessage: String, nextProgress: Int) {
        phase = nextPhase
        message = nextMessage
        progress = nextProgress.coerceIn(0, 100)
        onStateChanged(statusJson())
    }

    /**
     * The error text shown is cut to 220 characters, and the class name is used when there is no
     * message. Progress drops to 0.
     */
    private fun fail(error: Throwable) {
        connected = false
        val reason = error.message?.take(220).orEmpty().ifBlank { error.javaClass.simpleName }
        update("error", reason, 0)
        runCatching { Db97531AdbConnectionManager.getInstance(context).disconnect() }
    }

    /**
     * Streams the input in 64 KiB blocks and stops at the first read that returns 0 or less. The
     * caller closes the stream.
     */
    private fun sha256(input: InputStream): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(64 * 1024)
        while (true) {
            val read = input.read(buffer)
            if (read <= 0) break
            digest.update(buffer, 0, read)
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
