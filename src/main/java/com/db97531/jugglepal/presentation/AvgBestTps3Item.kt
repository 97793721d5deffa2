/*
 * Shows one Float as a centred two-line label, with a fixed tag over the value at one decimal, for
 * use as a cell in a lazy list row.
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
internal class AvgBestTps3Item(private val avgBestTps3: Float) {
    @Composable
    fun LazyItemScope.Content() {
        // Rounds half-up in the default locale, so 4.25 becomes "4.3", or "4,3" where the comma is
        // the decimal mark.
        val textVal = String.format("%.1f", avgBestTps3)

        Text(
            text = "b03\n" + textVal,
            modifier = Modifier
                .fillParentMaxWidth(.2f),
            color = MaterialTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.body2.copy(fontSize = 10.sp, lineHeight = 12.sp),
        )
    }
}
