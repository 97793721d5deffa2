package com.db97531.jugglepal.presentation

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.db97531.jugglepal.R
import com.db97531.jugglepal.camera.CameraRemoteStatus
import com.db97531.jugglepal.camera.RemoteCameraProtocol
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Asks the phone for its camera: finds it by capability, reads the status it last published as a data item and
 * requests a fresh status message. Returns whether the phone is reachable.
 */
internal suspend fun MainActivity.refreshRemoteCamera(): Boolean {
    val node = findRemotePhone() ?: return false.also { cameraNodeId = null }
    cameraNodeId = node.id
    runCatching {
        Wearable.getDataClient(applicationContext)
            .getDataItem(Uri.parse("wear://${node.id}${RemoteCameraProtocol.PATH_STATUS_DATA}")).await()
    }.getOrNull()?.let { item ->
        val map = DataMapItem.fromDataItem(item).dataMap
        cameraRemoteStatus = CameraRemoteStatus(
            schemaVersion = map.getInt("schemaVersion"),
            state = map.getString("state", CameraRemoteStatus.STATE_UNAVAILABLE),
            ready = map.getBoolean("ready"),
            recording = map.getBoolean("recording"),
            startedAtMs = map.getLong("startedAtMs"),
            message = map.getString("message", ""),
            updatedAtMs = map.getLong("updatedAtMs"),
            lens = map.getString("lens", "rear"),
            quality = map.getString("quality", "fhd"),
            orientation = map.getString("orientation", "auto"),
            aspectRatio = map.getString("aspectRatio", "auto"),
            zoomRatio = map.getFloat("zoomRatio", 1f),
            minZoomRatio = map.getFloat("minZoomRatio", 1f),
            maxZoomRatio = map.getFloat("maxZoomRatio", 1f),
            supportedQualities = map.getStringArrayList("supportedQualities"),
            previewEnabled = map.getBoolean("previewEnabled"),
        )
    }
    requestRemoteCameraStatus(node)
    return true
}

/**
 * The phone camera remote: its status and recording time, REC / STOP, the preview the phone sends, and its lens,
 * quality, format and zoom.
 */
@Composable
internal fun CameraRemoteScreen(activity: MainActivity, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val status = activity.cameraRemoteStatus
    val nowMs = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val node = { activity.cameraNodeId }
    LaunchedEffect(Unit) {
        val reachable = activity.refreshRemoteCamera()
        previewWhenPhoneReachable(reachable, activity.cameraRemoteStatus) { enabled ->
            scope.launch { activity.setRemotePreviewEnabled(enabled, activity.cameraNodeId ?: return@launch) }
        }
    }
    LaunchedEffect(status.recording, status.startedAtMs) { tickNowWhileRecording(status, nowMs) }
    fun setting(kind: String, value: String) {
        scope.launch { activity.applyRemoteCameraSetting(kind, node, value) }
    }
    LazyColumn(contentPadding = androidx.compose.foundation.layout.PaddingValues(top = 20.dp, bottom = 30.dp)) {
        item { activity.ModernScreenHeader("Phone camera", onBack) }
        item {
            val elapsed = ((nowMs.longValue - status.startedAtMs).coerceAtLeast(0L) / 1000f).toTimeString()
            activity.ModernInfoPill(
                title = when {
                    status.recording -> "● Recording $elapsed"
                    status.ready -> "Camera ready"
                    else -> "Camera unavailable"
                },
                subtitle = status.message.ifBlank { if (activity.cameraNodeId == null) "No phone reachable" else "Open Camera on the phone" },
                trailing = "${status.lens} · ${status.quality}",
            )
        }
        activity.cameraPreviewFrame?.takeIf { status.previewEnabled }
            ?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            ?.let { frame ->
                item { Image(frame.asImageBitmap(), "Phone camera preview", Modifier.fillMaxWidth().height(110.dp).padding(horizontal = 24.dp)) }
            }
        item {
            activity.ModernPillAction(if (status.recording) "■ STOP" else "● REC", "Phone recording", R.drawable.camera_remote, {
                scope.launch { activity.runRemoteCameraCommand(!status.recording, node) }
            }, status.recording)
        }
        item {
            activity.ModernPillAction("Preview", if (status.previewEnabled) "On · tap to stop" else "Off · tap to show", R.drawable.camera_remote, {
                scope.launch { activity.setRemotePreviewEnabled(!status.previewEnabled, activity.cameraNodeId ?: return@launch) }
            }, status.previewEnabled)
        }
        item {
            activity.ModernPillAction("Lens: ${status.lens}", "Switch front / rear", R.drawable.camera_remote, {
                setting("lens", if (status.lens == "front") "rear" else "front")
            })
        }
        item {
            val qualities = status.supportedQualities.orEmpty().ifEmpty { listOf("uhd", "fhd", "hd", "sd") }
            activity.ModernPillAction("Quality: ${status.quality}", qualities.joinToString(" · "), R.drawable.camera_remote, {
                setting("quality", qualities[(qualities.indexOf(status.quality) + 1) % qualities.size])
            })
        }
        item {
            val formats = listOf("auto", "16:9", "4:3")
            activity.ModernPillAction("Format: ${status.aspectRatio}", formats.joinToString(" · "), R.drawable.camera_remote, {
                setting("format", formats[(formats.indexOf(status.aspectRatio) + 1) % formats.size])
            })
        }
        item {
            activity.QuickAdjustRow(
                "Zoom",
                String.format(Locale.US, "%.1f×", status.zoomRatio),
                status.ready,
                { setting("zoom", (status.zoomRatio - 0.5f).coerceAtLeast(status.minZoomRatio).toString()) },
                { setting("zoom", (status.zoomRatio + 0.5f).coerceAtMost(status.maxZoomRatio).toString()) },
            )
        }
        item {
            activity.ModernPillAction("Refresh", "Ask the phone again", R.drawable.camera_remote, {
                refreshCameraRemote { scope.launch { activity.refreshRemoteCamera() } }
            })
        }
    }
}
