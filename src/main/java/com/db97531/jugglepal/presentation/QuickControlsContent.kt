/*
 * Renders a scrollable quick-controls panel for feedback mode, metronome, BPM, throw multiplier
 * and three sensor values, plus buttons that close the panel or move to other dialogs. The
 * constructor takes each current value together with a change callback, and Content turns them
 * into buttons that call those callbacks. Feedback, metronome and BPM arrive as MutableState, so
 * their buttons write the new value themselves before calling the callback. Multiplier, force,
 * acuity and smoothing arrive as plain values, so their highlights and labels change only when the
 * caller supplies new values. The two dialog flags are shared with the caller, which uses them to
 * decide which dialog is shown.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Holds one snapshot of the settings; values passed as plain Float or Int stay fixed for this
 * instance, while the MutableState fields can change under it.
 */
internal class QuickControlsContent(
    private val activity: MainActivity,
    private val isScreenBlocked: Boolean,
    private val thresholdZ: Float,
    private val onThresholdChange: (Float) -> Unit,
    private val gapZ: Float,
    private val onGapChange: (Float) -> Unit,
    private val windowSize: Int,
    private val onWindowSizeChange: (Int) -> Unit,
    private val swapAudioValue: MutableState<Int>,
    private val onSwapAudioChange: (Int) -> Unit,
    private val swapMetronomeValue: MutableState<Int>,
    private val onSwapMetronomeChange: (Int) -> Unit,
    private val metronome: MetronomePlayer,
    private val bpmValue: MutableState<Int>,
    private val onBpmChange: (Int) -> Unit,
    private val onThrowMultiplierChange: (Int) -> Unit,
    private val throwMultiplier: Int,
    private val onOpenSettingsDialog: () -> Unit,
    private val showQuickControlsDialog: MutableState<Boolean>,
    private val showSensorDialog: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // The inset comes from the activity and is applied as horizontal padding only, so the
        // content can reach the top and bottom edges.
        val modernHorizontalInset = activity.modernHorizontalInset()
// With verticalScroll the column may grow taller than the space it has and be scrolled instead of
// being cut off.
Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = modernHorizontalInset, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(modifier = Modifier.height(4.dp))
Text(
                "Quick Controls",
                color = MaterialTheme.colors.primary,
                fontSize = 15.sp
            )
Spacer(modifier = Modifier.height(8.dp))

            // Feedback — Mute / Vibrate / Voice
Text(
                "Feedback",
                color = MaterialTheme.colors.primaryVariant,
                fontSize = 11.sp
            )
Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                // Feedback modes are coded 0 for Mute, 1 for Vibrate and 2 for Voice; the state is
                // set before the callback so the highlighted button changes at once, and the
                // button whose code equals the current value is the one shown highlighted.
                listOf(0 to "Mute", 1 to "Vibrate", 2 to "Voice").forEach { (value, label) ->
                    Button(
                        onClick = {
                            swapAudioValue.value = value
                            onSwapAudioChange(value)
                        },
                        modifier = Modifier.height(30.dp).width(58.dp),
                        enabled = !isScreenBlocked,
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = if (swapAudioValue.value == value) MaterialTheme.colors.primaryVariant else Color(0xFF333333)
                        )
                    ) { ButtonLabelItem(label)(this) }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))
            // Metronome toggle + BPM
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Metronome", color = MaterialTheme.colors.primaryVariant, fontSize = 11.sp)
                // The toggle flips 0 to 1 and 1 to 0 through (value + 1) % 2. Turning it off stops
                // the player and clears the activity's running flag, while turning it on only
                // reports the change and does not start playback here.
                Button(
                    onClick = {
                        swapMetronomeValue.value = (swapMetronomeValue.value + 1) % 2
                        onSwapMetronomeChange(swapMetronomeValue.value)
                        if (swapMetronomeValue.value == 0) { metronome.stop(); activity.isMetronomeRunning = false }
                    },
                    modifier = Modifier.height(30.dp).width(54.dp),
                    enabled = !isScreenBlocked,
                    colors = ButtonDefaults.buttonColors(backgroundColor = if (swapMetronomeValue.value == 1) MaterialTheme.colors.primaryVariant else Color(0xFF333333))
                ) { SwapStateItem(swapMetronomeValue)(this) }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // Each step lowers BPM by 10 with a floor of 30, so 35 becomes 30 rather than 25,
                // and at 30 it stays at 30.
                Button(
                    onClick = {
                        bpmValue.value = (bpmValue.value - 10).coerceAtLeast(30)
                        onBpmChange(bpmValue.value)
                    },
                    modifier = Modifier.size(30.dp),
                    enabled = !isScreenBlocked,
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF333333))
                ) { Text("<", fontSize = 12.sp, color = Color.White) }
                Text("${bpmValue.value} BPM", color = MaterialTheme.colors.primary, fontSize = 12.sp)
                // Each step raises BPM by 10 with a cap of 600, so 595 becomes 600 and further
                // presses keep it at 600.
                Button(
                    onClick = {
                        bpmValue.value = (bpmValue.value + 10).coerceAtMost(600)
                        onBpmChange(bpmValue.value)
                    },
                    modifier = Modifier.size(30.dp),
                    enabled = !isScreenBlocked,
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF333333))
                ) { Text(">", fontSize = 12.sp, color = Color.White) }
            }

            Spacer(modifier = Modifier.height(8.dp))
            // Multiplier
Text(
                "Multiplier",
                color = MaterialTheme.colors.primaryVariant,
                fontSize = 11.sp
            )
Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                // Buttons show the values 1 through 5 and only report the choice; the highlight
                // follows the throwMultiplier passed in, not the click itself.
                for (mult in 1..5) {
                    Button(
                        onClick = { onThrowMultiplierChange(mult) },
                        modifier = Modifier.size(30.dp),
                        enabled = !isScreenBlocked,
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = if (throwMultiplier == mult) MaterialTheme.colors.primaryVariant else Color(0xFF333333)
                        )
                    ) { ButtonValueItem(mult)(this) }
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
            // Sensor sensitivity
Text(
                "Sensor",
                color = MaterialTheme.colors.primaryVariant,
                fontSize = 11.sp
            )
// Force moves in steps of 5 and is clamped to 5..100, so 7 lowered gives 5 rather than 2. The
// label is rounded to a whole number by the %.0f format.
activity.QuickControlValueRow(
                label = "Force",
                value = "${String.format("%.0f", thresholdZ)}%",
                enabled = !isScreenBlocked,
                onDecrement = { onThresholdChange((thresholdZ - 5.0f).coerceIn(5.0f, 100.0f)) },
                onIncrement = { onThresholdChange((thresholdZ + 5.0f).coerceIn(5.0f, 100.0f)) }
            )
// Acuity uses the same step of 5 but may go down to 0, so 3 lowered gives 0.
activity.QuickControlValueRow(
                label = "Acuity",
                value = "${String.format("%.0f", gapZ)}%",
                enabled = !isScreenBlocked,
                onDecrement = { onGapChange((gapZ - 5.0f).coerceIn(0.0f, 100.0f)) },
                onIncrement = { onGapChange((gapZ + 5.0f).coerceIn(0.0f, 100.0f)) }
            )
// Smoothing is an integer window that moves by 5 within 0..100, so 98 raised gives 100 and 2
// lowered gives 0.
activity.QuickControlValueRow(
                label = "Smooth",
                value = "$windowSize",
                enabled = !isScreenBlocked,
                onDecrement = { onWindowSizeChange((windowSize - 5).coerceIn(0, 100)) },
                onIncrement = { onWindowSizeChange((windowSize + 5).coerceIn(0, 100)) }
            )

            Spacer(modifier = Modifier.height(8.dp))
            // Advanced + Settings
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                // Clears the quick-controls flag and sets the sensor-dialog flag in one click, so
                // the caller shows the sensor dialog in place of this panel.
                Button(
                    onClick = {
                        showQuickControlsDialog.value = false
                        showSensorDialog.value = true
                    },
                    modifier = Modifier.height(30.dp).width(76.dp),
                    enabled = !isScreenBlocked,
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF333333))
                ) { Text("Advanced", fontSize = 9.sp, color = Color.White) }
                // Closes this panel first and then leaves opening the settings dialog to the
                // callback.
                Button(
                    onClick = {
                        showQuickControlsDialog.value = false
                        onOpenSettingsDialog()
                    },
                    modifier = Modifier.height(30.dp).width(72.dp),
                    enabled = !isScreenBlocked,
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF333333))
                ) { Text("Settings", fontSize = 9.sp, color = Color.White) }
            }

            // Close at the bottom center of the content
Spacer(modifier = Modifier.height(6.dp))
// The close button has no enabled condition, so it still works when isScreenBlocked has turned off
// every other control.
Button(onClick = { showQuickControlsDialog.value = false }, modifier = Modifier.size(34.dp), colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red)) {
Text("X")
}
Spacer(modifier = Modifier.height(8.dp))
}
}
}
