/*
 * Shows the held Float under a short fixed tag, centred and to one decimal place, as one cell of a
 * lazy list row.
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
internal class LastTpsItem(private val lastTps: Float) {
    @Composable
    fun LazyItemScope.Content() {
        val textVal = String.format("%.1f", lastTps)

        // fillParentMaxWidth(.2f) sizes the cell to a fifth of the parent list's maximum width, so
        // on a 200dp-wide list it spans 40dp.
        Text(
            text = "last\n" + textVal,
            modifier = Modifier
                .fillParentMaxWidth(.2f),
            color = MaterialTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.body2.copy(fontSize = 10.sp, lineHeight = 12.sp),
        )
    }
}
