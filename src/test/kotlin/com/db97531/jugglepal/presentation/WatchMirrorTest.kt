/*
 * Checks the screen mirror over the Wearable message client. A listener collects the frame
 * messages, the activity is launched, and the peer sends a request with an empty payload. Exactly
 * one reply must arrive: a byte array that starts with the JPEG start-of-image marker and stays
 * under 90,000 bytes. After the activity is paused, a second request must get no reply.
 */
package com.db97531.jugglepal.presentation

import android.app.Application
import android.os.Looper
import com.db97531.jugglepal.host.DataLayerHost
import com.db97531.jugglepal.host.Host
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Wearable
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w227dp-h227dp-round-watch")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchMirrorTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun mirrorAnswersTheFrameRequestWithAJpegOfTheScreen() {
        Host.setUp(app)
        val frames = mutableListOf<ByteArray>()
        // Registered before the activity starts, so no frame sent during setup or the request can
        // be missed.
        Wearable.getMessageClient(app).addListener(MessageClient.OnMessageReceivedListener { event ->
            if (event.path == "/jugglepal/mirror/frame") frames += event.data
        })
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Advances the looper clock by one second, so delayed startup work runs before the
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Wearable.getMessageClient(app).sendMessage(DataLayerHost.PEER_ID, "/jugglepal/mirror/request", ByteArray(0))
        shadowOf(Looper.getMainLooper()).idle()
        // A second pass drains work that the first pass posted while handling the request.
        shadowOf(Looper.getMainLooper()).idle()
        val frame = frames.single()
        // Masking with 0xff turns the signed bytes into 0 to 255, so the marker compares as 0xFF
        // and 0xD8.
        assertEquals(listOf(0xFF, 0xD8), frame.take(2).map { it.toInt() and 0xff })
        assertTrue(frame.size < 90_000)
        // In the background the watch no longer answers.
        controller.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Wearable.getMessageClient(app).sendMessage(DataLayerHost.PEER_ID, "/jugglepal/mirror/request", ByteArray(0))
        shadowOf(Looper.getMainLooper()).idle()
        // The paused activity sends nothing, so the single earlier frame is still the only one.
        assertEquals(1, frames.size)
    }
}
