/*
 * Draws the main watch screen as a vertically scrolling column that reads everything it shows from
 * the MainActivity passed in. It shows a status row whose emoji and tint come from
 * isAccelReliable, one small text line per entry of accelPropertiesState, and a min/max z line.
 * Below these sit two round, empty buttons. The red one sets showSensorInfoDialog to false. The
 * other writes new minZ and maxZ values back into the activity and then calls resetAccelerometer.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.CircleShape
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text
import com.db97531.jugglepal.R

/**
 * screenHeightPx only sizes the top spacer. The activity is both read for display and written by
 * the reset button, since its minZ and maxZ are assigned there.
 */
@Composable
fun MainScreenColumn(
    screenHeightPx: Float,
    activity: MainActivity,
    resetAccelerometer: () -> Unit,
    showSensorInfoDialog: MutableState<Boolean>)
{
    // verticalScroll lets the content run past the screen height instead of being clipped.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Push the content down depending on the screen height
        val topPadding = ((screenHeightPx - 384) / 4).toInt()

        // The pixel-based result is used directly as a dp count. For example, screenHeightPx 454
        // gives (454 - 384) / 4 = 17.5, truncated to 17 dp.
        Spacer(modifier = Modifier.height(topPadding.dp))

        Spacer(modifier = Modifier.height(4.dp))

        val emojiPainter: Painter
        // The emoji uses the raw isAccelReliable value: 3 gives laughing, 2 smile and 1 neutral.
        // Every other value, including 0 and negatives, gives dizzy.
        when (activity.isAccelReliable) {
            3 -> {
                emojiPainter = painterResource(id = R.drawable.emoji_laughing)
            }
            2 -> {
                emojiPainter = painterResource(id = R.drawable.emoji_smile)
            }
            1 -> {
                emojiPainter = painterResource(id = R.drawable.emoji_neutral)
            }
            else -> {
                emojiPainter = painterResource(id = R.drawable.emoji_dizzy)
            }
        }

        // Clamping to 0..3 maps out-of-range values onto the four tint cases. For example, -1
        // becomes 0 and is tinted red.
        val sanitizedValue = activity.isAccelReliable.coerceIn(0, 3)

        val iconTint = when (sanitizedValue) {
            3 -> MaterialTheme.colors.primary
            2 -> Color.Green
            1 -> Color.Yellow
            else -> Color.Red
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier.fillMaxWidth() // fill the available width
        ) {
            Text(
                text = "Status: ",
                color = MaterialTheme.colors.primary,
                textAlign = TextAlign.Center
            )

            Icon(
                painter = emojiPainter,
                contentDescription = "Sensor Info",
                modifier = Modifier.size(20.dp),
                tint = iconTint
            )

        }

        Spacer(modifier = Modifier.height(8.dp))

        // Display sensor data
        activity.accelPropertiesState.forEach { (label, value) ->
            val displayText = "$label: ${value.toString().take(6)}"
            // Each value is turned into a string and cut to its first six characters, with no
            // rounding, so 9.80665 shows as "9.8066". A 4 dp spacer follows each line.
            Text(
                text = displayText,
                color = MaterialTheme.colors.primary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body2.copy(
                    fontSize = 10.sp,
                    lineHeight = 12.sp
                )
            )
            Spacer(modifier = Modifier.height(4.dp))
        }

        // Display min and max z values
        val minZText = "%.1f".format(activity.minZ)
        val maxZText = "%.1f".format(activity.maxZ)
        // Both bounds are formatted to one decimal using the default locale, so after a reset this
        // line reads 100.0 and -100.0.
        Text(
            text = buildString {
                append("min z: ")
                append(minZText)
                append("; max Z: ")
                append(maxZText)
            },
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.body2.copy(fontSize = 10.sp),
            modifier = Modifier.padding(vertical = 0.dp)
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth() // Make the row take up all available width
                .padding(horizontal = 24.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Button that hides the sensor info dialog
            val onShowDialog = remember {
                {
                    // remember without keys keeps the first lambda for the life of this
                    // composition. It therefore writes to the MutableState that was passed when
                    // the column first composed.
                    showSensorInfoDialog.value = false
                }
            }
            // This 32 dp circle has no content, so its only effect is running onShowDialog.
            Button(
                onClick = onShowDialog,
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.Red // Red background
                )
            ) {}

            // Keyed on activity and resetAccelerometer, so the lambda is rebuilt whenever either
            // changes.
            val onResetClick = remember(activity, resetAccelerometer) {
                {
                    // The bounds are set inverted, min 100 and max -100, before resetAccelerometer
                    // runs.
                    activity.minZ = 100f
                    activity.maxZ = -100f
                    resetAccelerometer()
                }
            }
            Button(
                onClick = onResetClick,
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.colors.primaryVariant
                )
            ) {}
        }
    }
}
