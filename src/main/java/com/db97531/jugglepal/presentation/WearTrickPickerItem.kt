/*
 * Renders one favourite trick option as a pill action whose click hands that option to onPick.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.db97531.jugglepal.R
import com.db97531.jugglepal.data.WearFavoriteOption

@Composable
internal fun LazyItemScope.WearTrickPickerItem(
    items: List<WearFavoriteOption>,
    index: Int,
    activity: MainActivity,
    onPick: (WearFavoriteOption) -> Unit
) {
    val option = items[index]
    // The notation is the title, and the display name is used only when the notation is blank.
    val title = if (option.notation.isBlank()) option.displayName else option.notation
    // Joins the present parts with " · ": the display name if it differs from the notation, a
    // non-blank prop description, and a counting note. For example, multiplier 2 with members A
    // and B gives "×2 · A/B". A multiplier outside 1..5 drops the note.
    val subtitle = listOf(
        option.displayName.takeIf { it != option.notation },
        option.propDescription.takeIf { it.isNotBlank() },
        option.countingProfile
            ?.takeIf { it.throwMultiplier in 1 until 6 }
            ?.let { "×${it.throwMultiplier} · ${it.activeMembers.joinToString("/")}" }
    ).filterNotNull().joinToString(" · ")
    activity.ModernPillAction(
        title = title,
        subtitle = subtitle,
        icon = R.drawable.club,
        onClick = remember(onPick, option) { WearTrickPickerPickAction(onPick, option) }
    )
}
