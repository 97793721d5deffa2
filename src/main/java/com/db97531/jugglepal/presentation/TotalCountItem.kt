/*
 * Shows an Int count as a centred two-line cell in a lazy list row, with a smaller tag line above
 * the larger number, built as one styled string.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text

@Suppress("FunctionName")
internal class TotalCountItem(private val sumCount: Int) {
    @Composable
    fun LazyItemScope.Content() {
        // Every character falls inside one of these spans, so their sizes, 9sp for the tag and
        // 12sp for the count, override body2's font size in the Text below.
        val annotatedString = buildAnnotatedString {
            val smallText = SpanStyle(fontSize = 9.sp)
            withStyle(smallText) { append("total\n") }
            val largeText = SpanStyle(fontSize = 12.sp)
            // Plain toString adds no grouping or padding, so 1234 shows as "1234" and a negative
            // count keeps its minus sign.
            withStyle(largeText) { append(sumCount.toString()) }
        }

        Text(
            text = annotatedString,
            modifier = Modifier
                .fillParentMaxWidth(.2f),
            color = MaterialTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.body2.copy(lineHeight = 12.sp),
        )
    }
}
