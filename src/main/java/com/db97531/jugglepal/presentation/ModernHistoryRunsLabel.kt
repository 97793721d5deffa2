/*
 * Adds a small full-width "RUNS" caption to the lazy list, tinted with the activity's muted
 * colour.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text

internal fun LazyListScope.ModernHistoryRunsLabel(activity: MainActivity) {
    item {
        // The 14 dp start padding indents the caption from the list edge, and the 3 dp top padding
        // separates it from the item above.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 14.dp, top = 3.dp),
            text = "RUNS",
            color = activity.modernMuted,
            fontSize = 8.sp
        )
    }
}
