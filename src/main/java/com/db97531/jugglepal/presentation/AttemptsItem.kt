/*
 * Renders a two-line cell with the word "runs" above the attempt count, taking a fifth of the
 * enclosing lazy list's width.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text

/** Attempts count cell. */
internal class AttemptsItem(
    private val attempts: Int,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        // For example, 7 attempts gives "runs" on the first line and "7" on the second, both drawn
        // at the 10 sp size set below.
        val label = "runs\n$attempts"
        // fillParentMaxWidth exists only on LazyItemScope, so the caller passes that scope in and
        // it is entered with with(item); 0.2f means a fifth of the list's width.
        Text(
            text = label,
            modifier =
                with(item) { Modifier.fillParentMaxWidth(0.2f) },
            color = MaterialTheme.colors.primary,
            textAlign = TextAlign.Center,
            style =
                MaterialTheme.typography.body2.copy(
                    fontSize = 10.sp,
                    lineHeight = 12.sp,
                ),
        )
    }
}
