/*
 * Lays out a centered "Multiplier" caption above a horizontal LazyRow of buttons for multipliers 1
 * through 5. WearRowItemContent builds each row item and handles highlighting and clicks. This
 * class supplies only the fixed list, the spacing and the content builder.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text

internal class WearThrowMultiplierSection(
    private val activity: MainActivity,
) {
    @Composable
    fun LazyItemScope.Content() {
        Text(
            text = "Multiplier",
            modifier = Modifier.fillMaxWidth(),
            color = activity.modernMuted,
            fontSize = 9.sp,
            textAlign = TextAlign.Center
        )
        // The LazyListScope builder is remembered per activity, so LazyRow receives the same
        // content lambda across recompositions.
        val content: LazyListScope.() -> Unit = remember(activity) {
            {
                val items = (1..5).toList()
                items(
                    count = items.size,
                    key = null,
                    contentType = WearRowContentType(WearRowNoContentType, items)
                ) { index ->
                    with(WearRowItemContent(items, activity)) {
                        Content(index)
                    }
                }
            }
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            content = content
        )
    }
}
