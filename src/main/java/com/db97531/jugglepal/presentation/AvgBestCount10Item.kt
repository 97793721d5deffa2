/*
 * Builds a two-part styled label, a small "b10" caption above the average shown to one decimal,
 * and displays it in a cell a fifth of the lazy list's width.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text

/**
 * The "b10" cell: shows [avgBestCount10] with one decimal.
 */
internal class AvgBestCount10Item(
    private val avgBestCount10: Float,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        // The spans are appended in order, so the caption takes the first line and the number the
        // second; each withStyle applies its size only to text appended inside its own block.
        val label =
            AnnotatedString
                .Builder()
                .apply {
                    withStyle(SpanStyle(fontSize = 9.sp)) {
                        append("b10\n")
                    }
                    withStyle(SpanStyle(fontSize = 12.sp)) {
                        // "%.1f" rounds to one decimal using the default locale, so 12.46f becomes
                        // "12.5", and a locale with a comma separator shows "12,5".
                        append("%.1f".format(avgBestCount10))
                    }
                }.toAnnotatedString()
        // The style sets no fontSize, so the span sizes decide the glyph sizes, while the shared
        // 12 sp line height keeps the two lines evenly spaced.
        Text(
            text = label,
            modifier =
                with(item) { Modifier.fillParentMaxWidth(0.2f) },
            color = MaterialTheme.colors.primary,
            textAlign = TextAlign.Center,
            style =
                MaterialTheme.typography.body2.copy(
                    lineHeight = 12.sp,
                ),
        )
    }
}
