/*
 * Renders one Float total as a centred, primary-coloured two-line cell in a lazy list row, with a
 * fixed tag above the value at one decimal.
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
internal class TotalTpsItem(private val totalTps: Float) {
    @Composable
    fun LazyItemScope.Content() {
        // Uses the default locale and %.1f rounding, so 12.06 shows as "12.1" and an infinite
        // value as "Infinity".
        val textVal = String.format("%.1f", totalTps)

        Text(
            text = "total\n" + textVal,
            modifier = Modifier
                .fillParentMaxWidth(.2f),
            color = MaterialTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.body2.copy(fontSize = 10.sp, lineHeight = 12.sp),
        )
    }
}
