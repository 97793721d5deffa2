/*
 * Draws a settings panel that edits three sensor parameters: a force threshold, an acuity gap and
 * a smoothing window size. Each parameter has a step-down button, a slider and a step-up button.
 * Every edit is written into MutableState holders supplied by the caller, so the caller sees the
 * change and Compose recomposes. Force and smoothing reach their callbacks only when the settings
 * button is pressed, while acuity is also sent to its callback on every slider move and button
 * press. The close and info buttons only change dialog flags owned by the caller.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text
import kotlin.math.roundToInt

/**
 * Content of the main screen dealing with the sensor settings.
 */
class SensorSettingsContent(
    private val screenHeightPx: Float,
    private val sliderThresholdValueDelegate: MutableState<Float>,
    private val sliderGapValueDelegate: MutableState<Float>,
    private val onGapChange: (Float) -> Unit,
    private val sliderWindowSizeValueDelegate: MutableState<Int>,
    private val onThresholdChange: (Float) -> Unit,
    private val onWindowSizeChange: (Int) -> Unit,
    private val showSensorDialogDelegate: MutableState<Boolean>,
    private val showSensorInfoDialogDelegate: MutableState<Boolean>
) {

    /**
     * Reads the three holders once per composition and passes plain values to the row helpers. The
     * helpers still write through the holders, so each change triggers a recomposition that reads
     * the new values here.
     */
    @Composable
    fun Content() {

        val threshold = sliderThresholdValueDelegate.value
        val gap = sliderGapValueDelegate.value
        val windowSize = sliderWindowSizeValueDelegate.value

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Pushes the controls down by a quarter of the screen height beyond 384 px, using the
            // pixel result as a dp count. For a 454 px screen, (454 - 384) / 4 = 17.5, which toInt
            // truncates to 17 dp.
            Spacer(Modifier.height(((screenHeightPx - 384f)/4f).toInt().dp))
            Spacer(Modifier.height(6.dp))

            // Formats with no decimals, so the label always shows a whole number, and the format
            // follows the default locale.
            Text(
                text = "Force: " + String.format("%.0f", threshold) + "%",
                color = MaterialTheme.colors.primary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The Row's scope is passed in because the slider's weight modifier only exists
                // inside RowScope. It lets the slider fill the width left between the two 22 dp
                // buttons.
                thresholdRow(this, threshold)
            }

            Spacer(Modifier.height(6.dp))

            Text(
                text = "Acuity: " + String.format("%.0f", gap) + "%",
                color = MaterialTheme.colors.primary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                gapRow(this, gap)
            }

            Spacer(Modifier.height(6.dp))

            // The window size is already an Int, so it is concatenated directly without a format
            // call.
            Text(
                text = "Smooth: " + windowSize,
                color = MaterialTheme.colors.primary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                windowRow(this, windowSize)
            }

            Spacer(Modifier.height(12.dp))

            // bottom row
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Closes the dialog without calling any change callback. Force and smoothing edits
                // stay in the holders but are not reported, while acuity changes were already
                // reported as they happened.
                Button(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(Color.Gray),
                    onClick = remember {
                        {
                            // The keyless remember keeps this lambda for the whole life of the
                            // composition, so it writes to the holder captured at first
                            // composition.
                            showSensorDialogDelegate.value = false
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.Red
                    )
                ) {
                    Icon(
                        modifier = Modifier.size(20.dp),
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Close"
                    )
                }

                // Opens the info dialog by setting its flag and leaves the settings dialog flag
                // unchanged, so the caller decides how the two dialogs overlap.
                Button(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(CircleShape),
                    onClick = remember {
                        {
                            showSensorInfoDialogDelegate.value = true
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = MaterialTheme.colors.primaryVariant
                    )
                ) {
                    Icon(
                        modifier = Modifier.size(20.dp),
                        imageVector = Icons.Filled.Info,
                        contentDescription = "Sensor Info"
                    )
                }

                // This lambda is remembered with all three callbacks and holders as keys, so
                // passing a new callback or holder rebuilds it instead of keeping the old one.
                Button(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF006400)),
                    onClick = remember(
                        onThresholdChange, sliderThresholdValueDelegate,
                        onWindowSizeChange, sliderWindowSizeValueDelegate,
                        onGapChange, sliderGapValueDelegate
                    ) {
                        {
                            // Reports the current holder values in the order force, smoothing,
                            // acuity, then hides the dialog. Acuity is reported again here even
                            // though its row already sent each change.
                            onThresholdChange(sliderThresholdValueDelegate.value)
                            onWindowSizeChange(sliderWindowSizeValueDelegate.value)
                            onGapChange(sliderGapValueDelegate.value)
                            showSensorDialogDelegate.value = false
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color(0xFF006400)
                    )
                ) {
                    Icon(
                        modifier = Modifier.size(20.dp),
                        imageVector = Icons.Filled.Settings,
                        contentDescription = "Settings"
                    )
                }
            }
        }
    }

    /**
     * The decrease button, the slider and the increase button all write only to the threshold
     * holder. Nothing is reported until the settings button runs.
     */
    @Composable
    private fun thresholdRow(scope: RowScope, threshold: Float) {
        Button(
            modifier = Modifier.size(22.dp),
            onClick = remember(sliderThresholdValueDelegate) {
                {
                    // Steps down by 5 and clamps to the slider range: from 5 the result 0 is
                    // clamped back to 5, and from 7 the result 2 is clamped to 5.
                    val newValue = (sliderThresholdValueDelegate.value - 5f).coerceIn(5f, 100f)
                    sliderThresholdValueDelegate.value = newValue
                }
            }
        ) {
            Icon(
                modifier = Modifier.size(18.dp),
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = "Threshold decrease"
            )
        }
        with(scope) {
            // With the range 5 to 100 and 18 steps, the slider has 20 positions 5 apart, which
            // matches the buttons' step of 5.
            Slider(
                modifier = Modifier
                    .weight(1f)
                    .height(22.dp)
                    .padding(horizontal = 4.dp),
                value = threshold,
                onValueChange = { value ->
                    sliderThresholdValueDelegate.value = value
                },
                valueRange = 5f..100f,
                steps = 18,
                colors = SliderDefaults.colors(
                    thumbColor = MaterialTheme.colors.primary,
                    activeTrackColor = MaterialTheme.colors.primary,
                    inactiveTrackColor = MaterialTheme.colors.primaryVariant,
                )
            )
        }
        Button(
            modifier = Modifier.size(22.dp),
            onClick = remember(sliderThresholdValueDelegate) {
                {
                    // From 100, adding 5 gives 105, which coerceIn cuts back to 100.
                    val newValue = (sliderThresholdValueDelegate.value + 5f).coerceIn(5f, 100f)
                    sliderThresholdValueDelegate.value = newValue
                }
            }
        ) {
            Icon(
                modifier = Modifier.size(18.dp),
                imageVector = Icons.Filled.KeyboardArrowUp,
                contentDescription = "Threshold increase"
            )
        }
    }

    /**
     * Unlike the other two rows, each acuity change is written to the holder and also sent
     * straight to onGapChange.
     */
    @Composable
    private fun gapRow(scope: RowScope, gap: Float) {
        // The lambda is keyed on both the holder and the callback, so a new onGapChange replaces
        // the remembered lambda.
        Button(
            modifier = Modifier.size(22.dp),
            onClick = remember(sliderGapValueDelegate, onGapChange) {
                {
                    // The lower bound here is 0, not 5. From 0 the result -5 is clamped to 0, and
                    // onGapChange still fires with the unchanged 0.
                    val newValue = (sliderGapValueDelegate.value - 5f).coerceIn(0f, 100f)
                    sliderGapValueDelegate.value = newValue
                    onGapChange(newValue)
                }
            }
        ) {
            Icon(
                modifier = Modifier.size(18.dp),
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = "Acuity decrease"
            )
        }
        with(scope) {
            // The range 0 to 100 with 19 steps gives 21 positions 5 apart. Each move updates the
            // holder and reports the value at once.
            Slider(
                modifier = Modifier
                    .weight(1f)
                    .height(22.dp)
                    .padding(horizontal = 4.dp),
                value = gap,
                onValueChange = { value ->
                    sliderGapValueDelegate.value = value
                    onGapChange(value)
                },
                valueRange = 0f..100f,
                steps = 19,
                colors = SliderDefaults.colors(
                    thumbColor = MaterialTheme.colors.primary,
                    activeTrackColor = MaterialTheme.colors.primary,
                    inactiveTrackColor = MaterialTheme.colors.primaryVariant,
                )
            )
        }
        Button(
            modifier = Modifier.size(22.dp),
            onClick = remember(sliderGapValueDelegate, onGapChange) {
                {
                    val newValue = (sliderGapValueDelegate.value + 5f).coerceIn(0f, 100f)
                    sliderGapValueDelegate.value = newValue
                    onGapChange(newValue)
                }
            }
        ) {
            Icon(
                modifier = Modifier.size(18.dp),
                imageVector = Icons.Filled.KeyboardArrowUp,
                contentDescription = "Acuity increase"
            )
        }
    }

    /**
     * The smoothing holder stores an Int while the slider works in Float, so values are converted
     * both ways and kept on multiples of 5.
     */
    @Composable
    private fun windowRow(scope: RowScope, windowSize: Int) {
        Button(
            modifier = Modifier.size(22.dp),
            onClick = remember(sliderWindowSizeValueDelegate) {
                {
                    // Integer step of 5, clamped to 0..100, so from 0 the result -5 becomes 0.
                    val newValue = (sliderWindowSizeValueDelegate.value - 5).coerceIn(0, 100)
                    sliderWindowSizeValueDelegate.value = newValue
                }
            }
        ) {
            Icon(
                modifier = Modifier.size(18.dp),
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = "Window size decrease"
            )
        }
        with(scope) {
            // The slider receives the Int as a Float, and on change the value is rounded to the
            // nearest multiple of 5 before it is stored. For example, 23.4 / 5 = 4.68 rounds to 5
            // and is stored as 25.
            Slider(
                modifier = Modifier
                    .weight(1f)
                    .height(22.dp)
                    .padding(horizontal = 4.dp),
                value = windowSize.toFloat(),
                onValueChange = { value ->
                    sliderWindowSizeValueDelegate.value = (value / 5f).roundToInt() * 5
                },
                valueRange = 0f..100f,
                steps = 19,
                colors = SliderDefaults.colors(
                    thumbColor = MaterialTheme.colors.primary,
                    activeTrackColor = MaterialTheme.colors.primary,
                    inactiveTrackColor = MaterialTheme.colors.primaryVariant,
                )
            )
        }
        Button(
            modifier = Modifier.size(22.dp),
            onClick = remember(sliderWindowSizeValueDelegate) {
                {
                    // From 100, the result 105 is clamped to 100. Only the holder is written, and
                    // the callback is left to the settings button.
                    val newValue = (sliderWindowSizeValueDelegate.value + 5).coerceIn(0, 100)
                    sliderWindowSizeValueDelegate.value = newValue
                }
            }
        ) {
            Icon(
                modifier = Modifier.size(18.dp),
                imageVector = Icons.Filled.KeyboardArrowUp,
                contentDescription = "Window size increase"
            )
        }
    }
}
