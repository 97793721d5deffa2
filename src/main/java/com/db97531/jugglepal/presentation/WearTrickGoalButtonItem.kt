/*
 * Renders one pill-shaped goal button in a lazy list. Tapping it writes its key into the shared
 * goalType state. It shows the accent colour while that state equals its key and the card colour
 * otherwise, so buttons sharing one state act as a single-choice group.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults

@Composable
internal fun LazyItemScope.WearTrickGoalButtonItem(
    key: String,
    activity: MainActivity,
    goalType: MutableState<String>,
    label: String
) {
    val isActive = goalType.value == key
    // The click lambda is remembered per state and key, so recomposition reuses one instance.
    Button(
        onClick = remember(goalType, key) { { goalType.value = key } },
        modifier = Modifier.height(36.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = if (isActive) activity.modernAccent else activity.modernCard
        ),
        shape = CircleShape
    ) {
        // The label is drawn by WearTrickGoalLabel with the same key and state.
        with(WearTrickGoalLabel(key, label, goalType)) { Label() }
    }
}
