/*
 * Turns one index of the multiplier list into a tappable 36 dp button that passes its value, with
 * true, to the activity's throw-multiplier setter. Enablement and highlight are read from the
 * activity on each recomposition, so both follow its current blocked state and multiplier.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.Text

internal class OtherSettingsItemContent(
    private val items: List<Int>,
    private val activity: MainActivity,
) {
    // One round button per throw multiplier; the selected one is highlighted.
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        // idx must lie within items; an out-of-range index throws.
        val m = items[idx]
        // The click lambda is remembered per activity and multiplier so recomposition keeps the
        // same instance.
        Button(
            onClick = remember(activity, m) { { activity.setWearThrowMultiplier(m, true) } },
            modifier = Modifier.size(36.dp),
            enabled = !activity.isScreenBlocked(),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = if (activity.throwMultiplier == m) activity.modernAccent else activity.modernCard,
            ),
            shape = CircleShape,
        ) {
            Text(
                "×$m",
                color = if (activity.throwMultiplier == m) Color.Black else Color.White,
                fontSize = 9.sp,
            )
        }
    }
}
