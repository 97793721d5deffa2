/*
 * Lays out a scrollable settings column with three buttons. The first sets a shared boolean state
 * to open the sensor dialog, the second calls a callback to open the account dialog, and a round
 * red button calls a callback to close settings. The caller owns the state and both callbacks, and
 * this class only triggers them. It never sets showSensorDialog back to false.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults

/**
 * Holds the two callbacks and the dialog flag supplied by the caller; the flag is the only thing
 * this class writes, and it only ever writes true.
 */
internal class SettingsColumnContent(
    private val onOpenAccountDialog: () -> Unit,
    private val onCloseSettingsDialog: () -> Unit,
    private val showSensorDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // verticalScroll lets the buttons scroll when they are taller than the screen; because
        // padding comes after the scroll, the padding scrolls along with the content.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(8.dp))
            // Writing true recomposes every composable that reads this state; tapping again while
            // it is already true changes nothing.
            Button(
                onClick = { showSensorDialog.value = true },
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                content = ComposableSingletonsMainActivity.sensorSettingsLabel,
            )
            Button(
                onClick = { onOpenAccountDialog() },
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                content = ComposableSingletonsMainActivity.jugglerAccountLabel,
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The modifiers apply in order: the button is sized to 48 dp, clipped to a circle and
            // given a gray background, and the red background from buttonColors is drawn within
            // that circle.
            Button(
                onClick = { onCloseSettingsDialog() },
                modifier =
                    Modifier.size(48.dp).clip(CircleShape)
                        .background(Color.Gray),
                colors =
                    ButtonDefaults
                        .buttonColors(
                            backgroundColor = Color.Red,
                        ),
                content = ComposableSingletonsMainActivity.closeSettingsIcon,
            )
        }
    }
}
