package com.db97531.jugglepal.camera

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Build
import android.os.Environment
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The phone camera laid over the web page at the rectangle the page gives: preview, recording on toggle, the
 * remote_camera_v2 preferences, and the camera owner's side of the watch remote (commands in, status and preview
 * frames out). Uses the android.hardware.Camera API with MediaRecorder (video only).
 */
@Suppress("DEPRECATION")
class EmbeddedCameraController(
    private val activity: Activity,
    private val host: FrameLayout,
    private val onClosed: () -> Unit,
) {
    private val appContext = activity.applicationContext
    private val prefs = activity.getSharedPreferences("remote_camera_v2", Context.MODE_PRIVATE)
    private var preview: SurfaceView? = null
    private var camera: Camera? = null
    private var cameraLens = -1
    private var recorder: MediaRecorder? = null
    private var recordingStartedAt = 0L
    @Volatile private var opened = false
    @Volatile private var previewing = false
    private var previewNodeId: String? = null
    private var lastFrameAt = 0L
    private var message = ""

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) = startPreview()
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            stopRecording()
            camera?.stopPreview()
            previewing = false
            publish()
        }
    }

    private val commandReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            onRemoteCommand(
                intent.getStringExtra("remote_command").orEmpty(),
                intent.getStringExtra("remote_value").orEmpty(),
                intent.getStringExtra("remote_node_id").orEmpty(),
            )
        }
    }

    fun isOpen(): Boolean = opened

    internal fun isReady(): Boolean = opened && previewing

    fun open(bounds: Rect) {
        if (opened) return updateBounds(bounds)
        opened = true
        val view = SurfaceView(activity)
        view.holder.addCallback(surfaceCallback)
        host.addView(view, layoutFor(bounds))
        preview = view
        ContextCompat.registerReceiver(
            activity, commandReceiver, IntentFilter(ACTION_REMOTE_COMMAND), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        CameraActivity.activeCamera = this
        openCamera()
        publish()
    }

    fun updateBounds(bounds: Rect) {
        preview?.layoutParams = layoutFor(bounds)
    }

    fun onHostConfigurationChanged() {
        camera?.setDisplayOrientation(displayOrientation())
    }

    fun toggleRecording() {
        if (recorder != null) stopRecording() else startRecording()
        publish()
    }

    /** Re-applies lens, aspect ratio and zoom from remote_camera_v2; the quality applies to the next recording. */
    fun refreshPreferences() {
        if (!opened) return
        if (lensPreference() != cameraLens && recorder == null) {
            val wasPreviewing = previewing
            releaseCamera()
            openCamera()
            if (wasPreviewing) startPreview()
        } else {
            applyParameters()
        }
        publish()
    }

    fun close() {
        if (!opened) return
        stopRecording()
        releaseCamera()
        preview?.let { host.removeView(it) }
        preview = null
        previewNodeId = null
        opened = false
        runCatching { activity.unregisterReceiver(commandReceiver) }
        if (CameraActivity.activeCamera === this) CameraActivity.activeCamera = null
        publish()
        onClosed()
    }

    fun destroy() = close()

    private fun onRemoteCommand(command: String, value: String, nodeId: String) {
        val editor = prefs.edit()
        when (command) {
            "start" -> if (recorder == null) startRecording()
            "stop" -> stopRecording()
            "preview_start" -> previewNodeId = nodeId.ifBlank { null }
            "preview_stop" -> previewNodeId = null
            "zoom" -> editor.putFloat(
                if (lensPreference() == 0) "zoom_front" else "zoom_back",
                value.toFloatOrNull()?.coerceIn(1f, 20f) ?: 1f,
            )
            "quality" -> value.lowercase().takeIf { it in QUALITIES }?.let { editor.putString("quality", it) }
            "aspect" -> value.lowercase().takeIf { it in setOf("auto", "16:9", "4:3") }?.let { editor.putString("aspect_ratio", it) }
            "lens" -> editor.putInt("lens", if (value.equals("front", true)) 0 else 1)
            "orientation" -> editor.putString("orientation", "auto")
        }
        editor.commit()
        refreshPreferences()
    }

    private fun openCamera() {
        val wanted = if (lensPreference() == 0) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        val info = Camera.CameraInfo()
        val ids = (0 until Camera.getNumberOfCameras())
        val id = ids.firstOrNull { Camera.getCameraInfo(it, info); info.facing == wanted } ?: ids.firstOrNull()
        camera = id?.let { runCatching { Camera.open(it) }.onFailure { e -> message = "Camera unavailable: ${e.message}" }.getOrNull() }
        if (id == null) message = "No camera on this phone"
        cameraLens = lensPreference()
        camera?.apply {
            message = ""
            setDisplayOrientation(displayOrientation())
            applyParameters()
            setPreviewCallback { data, _ -> onPreviewFrame(data) }
        }
    }

    private fun startPreview() {
        val cam = camera ?: return
        val holder = preview?.holder ?: return
        runCatching {
            cam.setPreviewDisplay(holder)
            cam.startPreview()
            previewing = true
        }.onFailure { message = "Preview failed: ${it.message}" }
        publish()
    }

    private fun applyParameters() {
        val cam = camera ?: return
        val params = cam.parameters
        val aspect = when (prefs.getString("aspect_ratio", "auto")) {
            "16:9" -> 16f / 9f
            "4:3" -> 4f / 3f
            else -> null
        }
        params.supportedPreviewSizes.orEmpty()
            .filter { aspect == null || kotlin.math.abs(it.width.toFloat() / it.height - aspect) < 0.05f }
            .maxByOrNull { it.width * it.height }
            ?.let { params.setPreviewSize(it.width, it.height) }
        if (params.isZoomSupported) {
            val ratio = zoomPreference() * 100
            params.zoom = params.zoomRatios.indexOfLast { it <= ratio }.coerceAtLeast(0)
        }
        cam.parameters = params
    }

    private fun startRecording() {
        val cam = camera ?: return
        if (!previewing) return
        val (width, height) = when (prefs.getString("quality", "fhd")) {
            "uhd" -> 3840 to 2160
            "hd" -> 1280 to 720
            "sd" -> 720 to 480
            else -> 1920 to 1080
        }
        val dir = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "JugglePal")
        } else {
            activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: activity.filesDir
        }
        dir.mkdirs()
        val media = MediaRecorder()
        runCatching {
            cam.unlock()
            media.setCamera(cam)
            media.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            media.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            media.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            media.setVideoSize(width, height)
            media.setVideoFrameRate(30)
            media.setOutputFile(File(dir, "JugglePal-${System.currentTimeMillis()}.mp4").absolutePath)
            media.setPreviewDisplay(preview?.holder?.surface)
            media.prepare()
            media.start()
            recorder = media
            recordingStartedAt = System.currentTimeMillis()
            message = ""
        }.onFailure {
            media.release()
            runCatching { cam.reconnect() }
            message = "Recording failed: ${it.message}"
        }
    }

    private fun stopRecording() {
        val media = recorder ?: return
        recorder = null
        recordingStartedAt = 0L
        runCatching { media.stop() }
        media.release()
        runCatching { camera?.reconnect() }
    }

    private fun releaseCamera() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        previewing = false
    }

    // Frames for the watch: at most two a second, scaled to 240 px wide, JPEG.
    private fun onPreviewFrame(data: ByteArray?) {
        val node = previewNodeId ?: return
        val size = camera?.parameters?.previewSize ?: return
        val now = System.currentTimeMillis()
        if (data == null || now - lastFrameAt < 500L || data.size < size.width * size.height * 3 / 2) return
        lastFrameAt = now
        RemoteCameraTransport.sendPreviewFrame(appContext, node, nv21ToJpeg(data, size.width, size.height))
    }

    private fun nv21ToJpeg(data: ByteArray, width: Int, height: Int): ByteArray {
        val step = (width / 240).coerceAtLeast(1)
        val outW = width / step
        val outH = height / step
        val pixels = IntArray(outW * outH)
        for (oy in 0 until outH) for (ox in 0 until outW) {
            val x = ox * step
            val y = oy * step
            val luma = (data[y * width + x].toInt() and 0xff) - 16
            val uv = width * height + (y / 2) * width + (x and 1.inv())
            val v = (data[uv].toInt() and 0xff) - 128
            val u = (data[uv + 1].toInt() and 0xff) - 128
            val c = 1.164f * luma
            val r = (c + 1.596f * v).toInt().coerceIn(0, 255)
            val g = (c - 0.392f * u - 0.813f * v).toInt().coerceIn(0, 255)
            val b = (c + 2.017f * u).toInt().coerceIn(0, 255)
            pixels[oy * outW + ox] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
        }
        val bitmap = Bitmap.createBitmap(pixels, outW, outH, Bitmap.Config.ARGB_8888)
        return ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out)
            bitmap.recycle()
            out.toByteArray()
        }
    }

    private fun publish() {
        val ready = isReady()
        val recording = recorder != null
        val params = runCatching { camera?.parameters }.getOrNull()
        val maxZoom = params?.takeIf { it.isZoomSupported }?.zoomRatios?.lastOrNull()?.div(100f) ?: 1f
        RemoteCameraTransport.publish(
            appContext,
            CameraRemoteStatus(
                state = when {
                    recording -> CameraRemoteStatus.STATE_RECORDING
                    ready -> CameraRemoteStatus.STATE_READY
                    message.isNotBlank() -> CameraRemoteStatus.STATE_ERROR
                    else -> CameraRemoteStatus.STATE_UNAVAILABLE
                },
                ready = ready,
                recording = recording,
                startedAtMs = recordingStartedAt,
                message = message.ifBlank { if (ready) "Camera ready" else "Open Camera in JugglePal" },
                updatedAtMs = System.currentTimeMillis(),
                lens = if (lensPreference() == 0) "front" else "rear",
                quality = prefs.getString("quality", "fhd") ?: "fhd",
                aspectRatio = prefs.getString("aspect_ratio", "auto") ?: "auto",
                zoomRatio = zoomPreference().coerceAtMost(maxZoom),
                maxZoomRatio = maxZoom,
                supportedQualities = QUALITIES.toList(),
                previewEnabled = previewNodeId != null,
            ),
        )
    }

    private fun lensPreference(): Int = prefs.getInt("lens", 1)

    private fun zoomPreference(): Float = prefs.getFloat(if (lensPreference() == 0) "zoom_front" else "zoom_back", 1f)

    private fun displayOrientation(): Int {
        val rotation = when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val info = Camera.CameraInfo()
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info); info.facing == (if (cameraLens == 0) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK)
        } ?: return 90
        Camera.getCameraInfo(id, info)
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + rotation) % 360) % 360
        } else {
            (info.orientation - rotation + 360) % 360
        }
    }

    private fun layoutFor(bounds: Rect) = FrameLayout.LayoutParams(bounds.width(), bounds.height()).apply {
        leftMargin = bounds.left
        topMargin = bounds.top
    }

    private companion object {
        const val ACTION_REMOTE_COMMAND = "com.db97531.jugglepal.camera.REMOTE_COMMAND"
        val QUALITIES = setOf("uhd", "fhd", "hd", "sd")
    }
}
