/*
 * Draws one round button for the integer at index in items. Tapping it passes that value to
 * onSelect. The button whose value equals selected gets the activity's accent background and black
 * text; every other button gets the card background and white text.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.Text

@Composable
internal fun LazyItemScope.GameTargetItem(
    index: Int,
    items: List<Int>,
    selected: Int,
    activity: MainActivity,
    onSelect: (Int) -> Unit,
    suffix: String,
) {
    val value = items[index]
    // Selection is matched by value, not by index, so several equal values in items would all
    // appear selected.
    val isSelected = selected == value
    Button(
        onClick = { onSelect(value) },
        modifier = Modifier.height(36.dp).widthIn(min = 45.dp),
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = if (isSelected) activity.modernAccent else activity.modernCard,
        )
    ) {
        // The label is the value followed by suffix, so 30 with "s" reads "30s", and it is limited
        // to one line at a small font size.
        Text("$value$suffix", color = if (isSelected) Color.Black else Color.White, fontSize = 8.sp, maxLines = 1)
    }
}
