package com.db97531.jugglepal.wearinstall

import android.app.Application
import android.os.Looper
import com.db97531.jugglepal.MainActivity
import com.db97531.jugglepal.host.Host
import com.db97531.jugglepal.host.WatchAdbDevice
import java.net.ServerSocket
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WearInstallTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /**
     * Fetched anew on each use from the shadow WebView, so it needs the activity built in setUp.
     */
    private val bridge get() = shadowOf(activity.webView).getJavascriptInterface("DB97531AndroidAuth") as MainActivity.AndroidAuthBridge
    private val devices = mutableListOf<WatchAdbDevice>()
    private val remoteApk = "/data/local/tmp/JugglePal-wear-release.apk"

    @Before
    fun setUp() {
        Host.setUp(app)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
    }

    @After
    fun tearDown() {
        devices.forEach { it.close() }
        listOf("adb-tls-pairing", "adb-tls-connect").forEach { System.clearProperty("jugglepal.adb.mdns.$it") }
    }

    /**
     * Defaults to pairing code 123456, unlimited free space and no install refusal.
     */
    private fun watch(code: String = "123456", freeSpace: Long = Long.MAX_VALUE, refusal: String? = null) =
        WatchAdbDevice(code, freeSpace, refusal).also { devices += it }

    private fun status() = JSONObject(bridge.wearInstallerStatusJson())

    /** Waits for the installer to finish its operation and returns its status. */
    private fun settle(): JSONObject {
        // Polls up to 600 rounds of 20 ms, about twelve seconds, draining the main looper each
        // time.
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            val status = status()
            if (!status.getBoolean("busy")) return status
            Thread.sleep(20)
        }
        error("installer did not finish")
    }

    /**
     * The APK bundled in the assets, compared byte for byte with what the device receives.
     */
    private fun embeddedApk() = app.assets.open("JugglePal-wear-release.apk").use { it.readBytes() }

    @Test
    fun manualPairAndInstallSendsTheApkWhole() {
        val device = watch()
        assertFalse(status().getBoolean("installedCurrent"))
        // The arguments are host, pairing port, code and connect port, and true means the
        // operation started. The whole APK must arrive at the remote path with no file left
        // behind, and the pairing is saved with the connect port.
        assertTrue(bridge.installWearManual("127.0.0.1", device.pairingPort, "123456", device.connectPort))
        val done = settle()
        assertEquals("JugglePal installed on the watch ✓", done.getString("message"))
        assertEquals(listOf("done", 100), listOf(done.getString("phase"), done.getInt("progress")))
        assertArrayEquals(embeddedApk(), device.installed.getValue(remoteApk))
        assertTrue(device.files.isEmpty())
        assertTrue(done.getBoolean("installedCurrent") && done.getBoolean("paired"))
        assertEquals(device.connectPort, done.getInt("savedPort"))
        assertTrue(shadowOf(activity.webView).lastEvaluatedJavascript.contains("onNativeStatus"))
    }

    @Test
    fun syncPacketsAreFramedAsAdbExpects() {
        val device = watch()
        bridge.installWearManual("127.0.0.1", device.pairingPort, "123456", device.connectPort)
        settle()
        val packets = device.syncPackets.toList()
        // ADB sync starts with SEND and the length of path plus mode: the 42-character path and
        // ,0644 give SEND 47.
        assertEquals("SEND ${"$remoteApk,0644".length}", packets.first())
        val data = packets.filter { it.startsWith("DATA ") }.map { it.removePrefix("DATA ").toInt() }
        // Each DATA chunk holds 1 to 65536 bytes, the ADB sync limit, and the chunks add up to the
        // APK size. DONE carries a modification time in seconds near now.
        assertTrue(data.all { it in 1..65536 })
        assertEquals(embeddedApk().size, data.sum())
        val mtime = packets.last().removePrefix("DONE ").toLong()
        assertTrue(packets.last().startsWith("DONE ") && kotlin.math.abs(mtime - System.currentTimeMillis() / 1000) < 60)
    }

    @Test
    fun pairThenEndpointPairedDiscoveryAndForget() {
        val device = watch()
        assertTrue(bridge.pairWearWatch("127.0.0.1", device.pairingPort, "123456"))
        assertEquals("paired", settle().getString("phase"))
        assertTrue(bridge.installWearEndpoint("[127.0.0.1]", device.connectPort))
        assertEquals("done", settle().getString("phase"))

        // Later installs find the paired watch by discovery.
        device.installed.clear()
        // Discovery reads host:port from these system properties, so the paired watch is found
        // without a port from the caller.
        System.setProperty("jugglepal.adb.mdns.adb-tls-connect", "127.0.0.1:${device.connectPort}")
        assertTrue(bridge.installWearPaired())
        assertEquals("done", settle().getString("phase"))
        assertEquals(1, device.installed.size)

        val other = watch("654321")
        System.setProperty("jugglepal.adb.mdns.adb-tls-pairing", "127.0.0.1:${other.pairingPort}")
        System.setProperty("jugglepal.adb.mdns.adb-tls-connect", "127.0.0.1:${other.connectPort}")
        // Both a pairing and a connect endpoint are discovered here, so a new code works with a
        // second watch.
        assertTrue(bridge.installWearWithPairingCode("654321"))
        assertEquals("done", settle().getString("phase"))
        assertEquals(1, other.installed.size)

        assertTrue(bridge.forgetWearPairing())
        val forgotten = status()
        assertEquals(listOf(false, "", 0), listOf(forgotten.getBoolean("paired"), forgotten.getString("savedHost"), forgotten.getInt("savedPort")))
    }

    @Test
    fun refusalsStartNothing() {
        val device = watch()
        // Each of these is rejected: a five-digit code, port 0, a blank host, port 70000 and a
        // code with a letter. None of them moves the phase from idle.
        assertFalse(bridge.installWearManual("127.0.0.1", device.pairingPort, "12345", device.connectPort))
        assertFalse(bridge.installWearManual("127.0.0.1", 0, "123456", device.connectPort))
        assertFalse(bridge.pairWearWatch(" ", device.pairingPort, "123456"))
        assertFalse(bridge.installWearEndpoint("127.0.0.1", 70000))
        assertFalse(bridge.installWearWithPairingCode("12a456"))
        assertEquals("idle", status().getString("phase"))
        assertTrue(bridge.installWearManual("127.0.0.1", device.pairingPort, "123456", device.connectPort))
        // Issued while the manual install runs, both are expected to return false. settle then
        // lets the install finish before tearDown closes the device.
        assertFalse(bridge.installWearPaired())
        assertFalse(bridge.forgetWearPairing())
        settle()
    }

    @Test
    fun failuresEndInErrorWithTheInstallersMessage() {
        val device = watch()
        bridge.installWearManual("127.0.0.1", device.pairingPort, "000000", device.connectPort)
        assertEquals(listOf("error", "The pairing code was rejected."), settle().let { listOf(it.getString("phase"), it.getString("message")) })

        // Binding port 0 and closing the socket yields a port that nothing listens on.
        val closedPort = ServerSocket(0).use { it.localPort }
        bridge.installWearManual("127.0.0.1", device.pairingPort, "123456", closedPort)
        assertEquals("Could not connect to the watch debugging port.", settle().getString("message"))

        // 1000 bytes of free space cannot hold the APK, so the upload fails with the device's
        // message.
        val full = watch(freeSpace = 1000)
        bridge.installWearManual("127.0.0.1", full.pairingPort, "123456", full.connectPort)
        assertEquals("ADB upload failed: No space left on device", settle().getString("message"))

        val refusing = watch(refusal = "Failure [INSTALL_FAILED_UPDATE_INCOMPATIBLE]")
        bridge.installWearManual("127.0.0.1", refusing.pairingPort, "123456", refusing.connectPort)
        // The device's refusal text becomes the message, no file is left on the device, and
        // installedCurrent stays false.
        val refused = settle()
        assertEquals(listOf("error", "Failure [INSTALL_FAILED_UPDATE_INCOMPATIBLE]"), listOf(refused.getString("phase"), refused.getString("message")))
        assertTrue(refusing.files.isEmpty())
        assertFalse(refused.getBoolean("installedCurrent"))
    }
}
