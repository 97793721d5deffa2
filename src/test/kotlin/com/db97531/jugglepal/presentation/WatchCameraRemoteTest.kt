/*
 * Starts the phone MainActivity and the watch MainActivity in one Robolectric process, with a fake
 * back camera (id 0) and front camera (id 1). It then drives the watch's camera remote against the
 * phone's embedded camera. setUp saves a one-item favorites catalog, gives the phone seven seconds
 * of looper time, and starts a watch session on that favorite. Tests open the phone camera through
 * the web-view bridge, then act on the watch and poll with settle. Polling continues until the
 * status the phone sends back shows the expected state. tearDown closes the phone camera after
 * each test.
 */
package com.db97531.jugglepal.presentation

import android.Manifest
import android.app.Application
import android.content.Context
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.db97531.jugglepal.bridge.WearFavoriteCatalogStore
import com.db97531.jugglepal.camera.CameraActivity
import com.db97531.jugglepal.camera.EmbeddedCameraController
import com.db97531.jugglepal.camera.RemoteCameraStateStore
import com.db97531.jugglepal.host.Host
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w227dp-h227dp-round-watch")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchCameraRemoteTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var phone: com.db97531.jugglepal.MainActivity
    private lateinit var watch: MainActivity
    /**
     * The phone's JavaScript bridge, fetched from its web view under the name the page uses.
     */
    private val bridge get() = shadowOf(phone.webView).getJavascriptInterface("DB97531AndroidAuth") as com.db97531.jugglepal.MainActivity.AndroidAuthBridge

    @Before
    fun setUp() {
        Host.setUp(app)
        // Clears the cameras from earlier runs, then registers exactly two, so the lens ids below
        // are fixed.
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // Saved before either activity starts, so the watch lists this favorite on launch.
        WearFavoriteCatalogStore(app).save("""{"schemaVersion":2,"items":[{"favoriteId":"f1","variationId":"v1","displayName":"Box","notation":"(4,2x)*"}]}""")
        phone = Robolectric.buildActivity(com.db97531.jugglepal.MainActivity::class.java).setup().get()
        // Advances the main looper by seven seconds so that the phone's delayed startup work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        watch = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle { true }
        // Tapping the favorite's notation starts a session; the upward swipe then moves to the
        // view the tests read.
        compose.onNodeWithText("(4,2x)*").performClick()
        compose.onRoot().performTouchInput { swipeUp() }
        settle { true }
    }

    @After
    fun tearDown() {
        // The phone's camera closes when its activity stops.
        bridge.closeCameraInAnimator()
    }

    /** Lets the phone's and the watch's background sends arrive, until [done]. */
    private fun settle(done: () -> Boolean) {
        // There are at most 200 rounds, each sleeping 10 ms, so waiting is bounded at roughly two
        // seconds of real time plus the idling.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            if (done()) return
            Thread.sleep(10)
        }
        // On timeout the error reports the watch status, the phone's remote-active flag and the
        // node id.
        error("did not settle: ${watch.cameraRemoteStatus} active=${CameraActivity.isRemoteCameraActive()} node=${watch.cameraNodeId}")
    }

    /**
     * True when at least one node has that text.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun openPhoneCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Opens the camera into a 100 × 100 rectangle at density 1, in the same JSON shape the
        // page passes.
        bridge.openCameraInAnimator("""{"left":0,"top":0,"width":100,"height":100,"dpr":1}""")
        shadowOf(Looper.getMainLooper()).idle()
        val root = phone.findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0) as FrameLayout
        // The camera must have added exactly one SurfaceView to the content root; single throws
        // otherwise.
        val view = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<SurfaceView>().single()
        // Robolectric does not create surfaces itself, so surfaceCreated is called by hand over a
        // copy of the holder's callbacks.
        shadowOf(view).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(view.holder) }
    }

    private fun openRemote() {
        compose.scrollTo("Camera remote")
        compose.onNodeWithText("Camera remote").performClick()
    }

    @Test
    fun remoteShowsUnavailableUntilThePhoneCameraOpens() {
        compose.scrollTo("Camera unavailable")
        openRemote()
        // With the phone camera closed, the remote asks the user to open it there.
        settle { shown("Open Camera in JugglePal") }
        compose.onNodeWithText("Camera unavailable").assertExists()
        openPhoneCamera()
        settle { shown("Camera ready") }
        assertTrue(watch.cameraRemoteStatus.ready)
        // A status the watch missed: the refresh helper asks the phone again.
        watch.cameraRemoteStatus = com.db97531.jugglepal.camera.CameraRemoteStatus()
        // A blank status stands in for a status update the watch missed; Refresh must fetch a
        // ready status again.
        compose.scrollTo("Refresh")
        compose.onNodeWithText("Refresh").performClick()
        settle { watch.cameraRemoteStatus.ready }
    }

    @Test
    fun recordStartsAndStopsThePhoneRecording() {
        openPhoneCamera()
        // The session's own camera action starts it.
        settle { watch.cameraRemoteStatus.ready }
        compose.scrollTo("● REC")
        // REC on the session view is enough to start recording.
        compose.onNodeWithText("● REC").performClick()
        settle { watch.cameraRemoteStatus.recording }
        openRemote()
        // The phone-side state store records the recording as well.
        assertTrue(RemoteCameraStateStore(app).load().recording)
        // The start time is sent along, so the watch can show elapsed time.
        assertTrue(watch.cameraRemoteStatus.startedAtMs > 0)
        settle { shown("● Recording 00:00") }
        compose.onNodeWithText("■ STOP").performClick()
        settle { !watch.cameraRemoteStatus.recording }
        assertFalse(RemoteCameraStateStore(app).load().recording)
    }

    @Test
    fun previewAndSettingsReachThePhone() = runBlocking {
        openPhoneCamera()
        openRemote()
        settle { watch.cameraRemoteStatus.previewEnabled }
        // Reads the private camera field of the phone's active controller by reflection to reach
        // its fake Camera.
        val camera = EmbeddedCameraController::class.java.getDeclaredField("camera")
            .apply { isAccessible = true }.get(CameraActivity.activeCamera) as Camera
        // 640 × 480 × 3 / 2 = 460800 bytes is a 640 × 480 frame at 12 bits per pixel, filled with
        // one value.
        shadowOf(camera).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2) { 90 })
        settle { watch.cameraPreviewFrame != null }
        compose.onNodeWithContentDescription("Phone camera preview").assertExists()

        compose.scrollTo("Quality: fhd")
        compose.onNodeWithText("Quality: fhd").performClick()
        // One tap steps the quality from fhd to hd.
        settle { watch.cameraRemoteStatus.quality == "hd" }
        compose.scrollTo("Lens: rear")
        compose.onNodeWithText("Lens: rear").performClick()
        settle { watch.cameraRemoteStatus.lens == "front" }
        val phonePrefs = app.getSharedPreferences("remote_camera_v2", Context.MODE_PRIVATE)
        // The phone stores the new quality and lens in its own "remote_camera_v2" preferences.
        assertEquals(listOf("hd", 0), listOf(phonePrefs.getString("quality", ""), phonePrefs.getInt("lens", 1)))
        // Switching lens reopened the camera with id 1, the front camera registered in setUp.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        // Without a phone node the command fails instead of being sent.
        assertFalse(watch.applyRemoteCameraSetting("lens", { null }, "rear"))
    }
}
