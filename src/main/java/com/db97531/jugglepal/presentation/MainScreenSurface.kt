/*
 * Wraps MainScreenColumn in a full-size black Surface and forwards all four parameters to it
 * unchanged. The black background sits behind the column's primary-colored text and icons.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun MainScreenSurface(
    screenHeightPx: Float,
    activity: MainActivity,
    resetAccelerometer: () -> Unit,
    showSensorInfoDialog: MutableState<Boolean>)
{
    // padding(0.dp) adds no inset, so the surface fills the whole screen.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .padding(0.dp),
        color = Color.Black
    ) {
        // The column handles scrolling and its own padding inside this surface.
        MainScreenColumn(
            screenHeightPx = screenHeightPx, // Pass screenHeightPx
            activity = activity,
            resetAccelerometer = resetAccelerometer,
            showSensorInfoDialog = showSensorInfoDialog
        )
    }
}
