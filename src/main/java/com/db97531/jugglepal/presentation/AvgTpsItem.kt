/*
 * Renders a single Float statistic as a two-line centred text cell sized for a lazy list row.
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
internal class AvgTpsItem(private val avgTps: Float) {
    @Composable
    fun LazyItemScope.Content() {
        val textVal = String.format("%.1f", avgTps)

        // body2 is copied with a 10sp font and a 12sp line height, so the tag and value, split by
        // the newline, stack 12sp apart whatever size the theme gives body2.
        Text(
            text = "avg\n" + textVal,
            modifier = Modifier
                .fillParentMaxWidth(.2f),
            color = MaterialTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.body2.copy(fontSize = 10.sp, lineHeight = 12.sp),
        )
    }
}
