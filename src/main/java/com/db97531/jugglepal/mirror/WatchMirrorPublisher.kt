package com.db97531.jugglepal.mirror

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import java.io.ByteArrayOutputStream

/**
 * Watch side of the phone tracking mirror.
 *
 * The phone asks for a frame via the Wearable [PATH_MIRROR_REQUEST] message.
 * This renders the activity's decor view into a small Bitmap, JPEG-encodes it
 * and sends it back to the requesting node. One frame per request; capture is
 * throttled and only one frame is in flight at a time.
 *
 * Frames are rendered into a fixed [TARGET_PX] x [TARGET_PX] square.
 */
class WatchMirrorPublisher(private val activity: Activity) : MessageClient.OnMessageReceivedListener {

    private val messages = Wearable.getMessageClient(activity)
    /**
     * All capture state and view drawing stay on the main thread; incoming requests are only
     * posted here.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var active = false
    private var busy = false
    private var lastCapture = 0L

    fun start() {
        // Repeated start() must not register the listener twice.
        if (active) return
        active = true
        messages.addListener(this)
    }

    fun stop() {
        active = false
        messages.removeListener(this)
        // Queued capture requests are dropped so none runs after stop.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onMessageReceived(event: MessageEvent) {
        if (event.path != PATH_MIRROR_REQUEST) return
        // The frame is sent back only to the node that asked.
        val requester = event.sourceNodeId
        handler.post {
            if (!active || busy) return@post
            // Requests inside the interval are dropped, not queued for later.
            if (SystemClock.elapsedRealtime() - lastCapture < MIN_INTERVAL_MS) return@post
            val view = activity.window.decorView
            // Before layout the size is zero, and scaling by 240/0 would give infinity.
            if (view.width == 0 || view.height == 0) return@post
            // Stamped before encoding, so a failed or oversized frame still counts toward the
            // throttle.
            lastCapture = SystemClock.elapsedRealtime()

            val bytes = captureScaled(view)
            // An oversized or failed frame is dropped, and the requester gets no reply.
            if (bytes == null || bytes.size >= MAX_FRAME_BYTES) return@post

            // Cleared when the send finishes, whether it succeeds or fails.
            busy = true
            messages.sendMessage(requester, PATH_MIRROR_FRAME, bytes)
                .addOnCompleteListener { busy = false }
        }
    }

    /**
     * Render [root] into a [TARGET_PX] x [TARGET_PX] bitmap and return it
     * JPEG-encoded, or null if drawing or encoding fails.
     */
    private fun captureScaled(root: View): ByteArray? {
        val srcW = root.width.toFloat()
        val srcH = root.height.toFloat()

        // Fixed square capture size. The scale maps the view's own aspect
        // into the square.
        val bmp = Bitmap.createBitmap(TARGET_PX, TARGET_PX, Bitmap.Config.RGB_565)
        return try {
            val canvas = Canvas(bmp)
            // Each axis scales on its own, e.g. a 450 x 450 view gives 240/450 ≈ 0.533 on both.
            canvas.scale(TARGET_PX / srcW, TARGET_PX / srcH)
            root.draw(canvas)
            ByteArrayOutputStream().use { out ->
                bmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
                out.toByteArray()
            }
        } catch (e: Exception) {
            null
        } finally {
            // Runs on success and failure alike. The JPEG bytes are already copied out by then.
            bmp.recycle()
        }
    }

    companion object {
        private const val PATH_MIRROR_REQUEST = "/jugglepal/mirror/request"
        private const val PATH_MIRROR_FRAME = "/jugglepal/mirror/frame"

        /** Fixed capture resolution, used for both width and height. */
        private const val TARGET_PX = 240
        private const val JPEG_QUALITY = 65
        // Frames at or above this size are not sent.
        private const val MAX_FRAME_BYTES = 90_000
        // Minimum time between captures (~3 fps).
        private const val MIN_INTERVAL_MS = 350L
    }
}
