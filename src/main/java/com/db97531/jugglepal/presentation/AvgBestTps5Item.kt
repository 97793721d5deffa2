/*
 * Draws its Float as a narrow centred cell in the theme's primary colour: the fixed tag on one
 * line and the value, to one decimal, on the next.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text

@Suppress("FunctionName")
internal class AvgBestTps5Item(private val avgBestTps5: Float) {
    @Composable
    fun LazyItemScope.Content() {
        val textVal = String.format("%.1f", avgBestTps5)

        Text(
            text = "b05\n" + textVal,
            modifier = Modifier
                .fillParentMaxWidth(.2f),
            color = MaterialTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.body2.copy(fontSize = 10.sp, lineHeight = 12.sp),
        )
    }
}
