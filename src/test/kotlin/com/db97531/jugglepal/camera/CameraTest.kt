/*
 * Robolectric tests of the camera that MainActivity embeds, driven from the page bridge and from a
 * simulated watch. setUp registers a back camera as id 0 and a front camera as id 1, then launches
 * the activity. It also adds a Wearable message listener that collects decoded statuses and raw
 * preview frames as they arrive. settle polls the looper until a condition holds, because watch
 * replies travel through IO work. openCamera grants the permission, opens the camera through the
 * bridge, and fires surfaceCreated by hand to start the preview.
 */
package com.db97531.jugglepal.camera

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import android.widget.FrameLayout
import com.db97531.jugglepal.MainActivity
import com.db97531.jugglepal.host.DataLayerHost
import com.db97531.jugglepal.host.Host
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Wearable
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast

/**
 * The deprecated android.hardware.Camera API is used throughout, so its warnings are suppressed.
 */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val bridge get() = shadowOf(activity.webView).getJavascriptInterface("DB97531AndroidAuth") as MainActivity.AndroidAuthBridge
    /**
     * Both lists are filled by the message listener registered in setUp.
     */
    private val statuses = mutableListOf<CameraRemoteStatus>()
    private val frames = mutableListOf<ByteArray>()

    @Before
    fun setUp() {
        Host.setUp(app)
        // The host's cameras: a rear one and a front one.
        ShadowCamera.clearCameraInfo()
        // The tests below expect id 0 (back) to open by default and id 1 (front) after the lens
        // switch.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The 7 s of looper time lets startup work finish before the listener is added and tests
        // run.
        idle(Duration.ofSeconds(7))
        // The watch side listens to what the phone sends back.
        Wearable.getMessageClient(app).addListener(MessageClient.OnMessageReceivedListener { event ->
            when (event.path) {
                RemoteCameraProtocol.PATH_STATUS_MESSAGE -> RemoteCameraProtocol.decode(event.data)?.let { statuses += it }
                RemoteCameraProtocol.PATH_PREVIEW_FRAME -> frames += event.data
            }
        })
    }

    @After
    fun tearDown() = controller.pause().stop().destroy().let { }

    private fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Waits for the phone's IO sends to reach the main looper. */
    private fun settle(until: () -> Boolean) {
        // The loop runs at most 200 rounds with 10 ms sleeps, about 2 s of wall time, and returns
        // as soon as the condition holds.
        repeat(200) {
            idle()
            if (until()) return
            Thread.sleep(10)
        }
    }

    /** Answers the activity's pending permission request as Android's permission screen does. */
    private fun answerPermissionRequest(result: Int) {
        // The pending permission request appears as a started-for-result activity. The answer
        // copies its permission names and gives one result code.
        val started = shadowOf(activity).nextStartedActivityForResult
        val answer = Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer)
        idle()
    }

    private fun preview(): SurfaceView {
        // The content view's first child is a FrameLayout holding the page and the preview.
        // single() requires exactly one SurfaceView in it.
        val root = activity.findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0) as FrameLayout
        return (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<SurfaceView>().single()
    }

    private fun openCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Bounds are in CSS pixels and get scaled by dpr. Left 10×2 = 20, top 20×2 = 40, width
        // 100×2 = 200 and height 80×2 = 160, which are the values asserted below.
        bridge.openCameraInAnimator("""{"left":10,"top":20,"width":100,"height":80,"dpr":2}""")
        idle()
        // The display system creates the preview's surface.
        val view = preview()
        // Robolectric creates no real surface, so each callback registered on the fake holder gets
        // surfaceCreated directly.
        shadowOf(view).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(view.holder) }
        idle()
    }

    @Test
    fun embeddedCameraOpensRecordsFollowsPreferencesAndCloses() {
        openCamera()
        val params = preview().layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(20, 40, 200, 160), listOf(params.leftMargin, params.topMargin, params.width, params.height))
        assertTrue(bridge.isCameraInAnimatorOpen())
        assertTrue(CameraActivity.isRemoteCameraActive())
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())

        // With dpr 1, the width stays 50.
        bridge.updateCameraBounds("""{"left":0,"top":0,"width":50,"height":50,"dpr":1}""")
        idle()
        assertEquals(50, preview().layoutParams.width)

        bridge.toggleCameraRecording()
        idle()
        val recording = RemoteCameraStateStore(app).load()
        assertTrue(recording.recording && recording.startedAtMs > 0)
        bridge.toggleCameraRecording()
        idle()
        assertFalse(RemoteCameraStateStore(app).load().recording)

        bridge.setCameraPreference("lens", "front")
        idle()
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        assertEquals("front", RemoteCameraStateStore(app).load().lens)

        bridge.closeCameraInAnimator()
        idle()
        assertFalse(bridge.isCameraInAnimatorOpen())
        assertFalse(CameraActivity.isRemoteCameraActive())
        assertTrue(shadowOf(activity.webView).lastEvaluatedJavascript.contains("onNativeClosed"))
        assertEquals(CameraRemoteStatus.STATE_UNAVAILABLE, RemoteCameraStateStore(app).load().state)
    }

    @Test
    fun deniedPermissionOpensNothing() {
        // The notification request from onCreate is answered first, or Android answers the next request empty.
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED)
        bridge.openCameraInAnimator("""{"left":0,"top":0,"width":10,"height":10}""")
        idle()
        // Only the camera permission is requested, and no toast has appeared before the answer.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        answerPermissionRequest(PackageManager.PERMISSION_DENIED)
        assertEquals("Camera permission denied", ShadowToast.getTextOfLatestToast())
        assertFalse(bridge.isCameraInAnimatorOpen())
    }

    @Test
    fun watchDrivesTheOpenCamera() = runBlocking {
        val watch = CameraRemoteClient(app)
        // CameraRemoteClient plays the watch and finds the phone by the host's peer id.
        val phone = watch.findPhone()!!
        assertEquals(DataLayerHost.PEER_ID, phone.id)
        watch.requestStatus(phone.id)
        // Before any camera is open, the phone answers with a not-ready status that asks the user
        // to open it.
        settle { statuses.isNotEmpty() }
        assertEquals("Open Camera in JugglePal", statuses.last().message)
        assertFalse(statuses.last().ready)

        openCamera()
        // The statuses that opening publishes arrive first, so none of them lands after the clear.
        settle { statuses.lastOrNull()?.ready == true }
        statuses.clear()
        watch.requestStatus(phone.id)
        settle { statuses.isNotEmpty() }
        assertTrue(statuses.last().ready)

        watch.start(phone.id)
        settle { statuses.lastOrNull()?.recording == true }
        val started = statuses.last()
        assertTrue(started.startedAtMs > 0 && started.state == CameraRemoteStatus.STATE_RECORDING)

        // The zoom check depends on waiting for the hd quality status, which is sent after
        // setZoom. Zoom is stored under the back-lens key because the lens is still back.
        watch.setZoom(phone.id, 2.5f)
        watch.setQuality(phone.id, "hd")
        settle { statuses.lastOrNull()?.quality == "hd" }
        assertEquals(2.5f, app.getSharedPreferences("remote_camera_v2", 0).getFloat("zoom_back", 0f))

        watch.stop(phone.id)
        settle { statuses.lastOrNull()?.recording == false }

        watch.startPreview(phone.id)
        settle { statuses.lastOrNull()?.previewEnabled == true }
        // The camera device delivers a preview frame (NV21, 640x480): the watch gets it as a JPEG.
        val camera = EmbeddedCameraController::class.java.getDeclaredField("camera")
            .apply { isAccessible = true }.get(CameraActivity.activeCamera) as Camera
        // An NV21 640×480 frame is 640 × 480 × 3 / 2 = 460,800 bytes: a 307,200-byte Y plane plus
        // 153,600 bytes of interleaved chroma. Every byte is 100.
        shadowOf(camera).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2) { 100 })
        settle { frames.isNotEmpty() }
        // Exactly one frame must arrive, and it must start with the JPEG start-of-image bytes 0xFF
        // 0xD8.
        assertEquals(listOf(0xFF, 0xD8), frames.single().take(2).map { it.toInt() and 0xff })
        bridge.closeCameraInAnimator()
        idle()
        statuses.clear()
        // After the camera closes, a start request from the watch gets an unavailable status.
        watch.start(phone.id)
        settle { statuses.isNotEmpty() }
        assertEquals(CameraRemoteStatus.STATE_UNAVAILABLE, statuses.last().state)
    }
}
