package com.db97531.jugglepal.presentation

import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performScrollToNode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The watch's accelerometer, added to the host before the app starts: samples are z values 50 ms apart. */
internal class Wrist(app: Application) {
    private val sensors = app.getSystemService(SensorManager::class.java)!!
    private val accelerometer: Sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { shadowOf(sensors).addSensor(it) }
    private var clock = 1_000_000_000L

    fun sample(z: Float) {
        clock += 50_000_000L
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(clock).setValues(floatArrayOf(0f, 0f, z)).build()
        )
    }

    /** [throws] catches, then (with [end]) quiet until the run ends. */
    fun run(throws: Int, end: Boolean = true) {
        repeat(throws) { listOf(9.8f, 25f, 25f, 9.8f, 9.8f, 9.8f).forEach(::sample) }
        if (end) repeat(45) { sample(9.8f) }
    }
}

/** Scrolls the vertical list that holds [text] until that node is composed. */
internal fun ComposeTestRule.scrollTo(text: String) = scrollTo(hasText(text))

internal fun ComposeTestRule.scrollTo(matcher: SemanticsMatcher) {
    val lists = onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
    repeat(lists.fetchSemanticsNodes().size) { index ->
        if (runCatching { lists[index].performScrollToNode(matcher) }.isSuccess) return
    }
    error("No list holds $matcher")
}
