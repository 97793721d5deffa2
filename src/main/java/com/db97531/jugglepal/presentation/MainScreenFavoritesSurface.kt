/*
 * Shows a dark, rounded, scrollable panel that lets the user pick one favorite trick on the watch.
 * Tapping a row stores that option on the activity, copies its display name into the shared note
 * text and hides the dialog. A small red round button at the bottom hides the dialog without
 * choosing. The caller owns both MutableState values, so these writes recompose whatever reads
 * them. When the list is empty, a hint to sync the mobile app takes the place of the rows.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text

import com.db97531.jugglepal.data.WearFavoriteOption

/**
 * Takes the activity itself rather than a callback, so a tap writes straight into its
 * selectedWearFavoriteForSave field.
 */
@Composable
internal fun MainScreenFavoritesSurface(
    favoriteOptions: List<WearFavoriteOption>,
    activity: MainActivity,
    noteText: MutableState<String>,
    showDialog: MutableState<Boolean>
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 0.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF181818)
    ) {
        // The height is capped at 250dp and longer lists scroll. Padding comes after
        // verticalScroll, so it is part of the scrolled content rather than a fixed inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 250.dp)
                .verticalScroll(rememberScrollState())
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Choose DB97531 trick",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                color = Color.White,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
            // The title and the close button still show in this branch, so the user can always
            // dismiss the panel.
            if (favoriteOptions.isEmpty()) {
                Text(
                    text = "No Favorites available. Sync the DB97531 mobile app with this watch.",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                    color = Color(0xFFFFA000),
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 13.sp
                )
            } else {
                // Clip comes before clickable, so the tap ripple keeps the rounded corners.
                // Clickable comes before padding, so the padded margin also counts as part of the
                // tap target.
                favoriteOptions.forEach { option ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .clickable {
                                // The selection is set before showDialog goes false, so it is
                                // already in place when the dialog closes. The note text is
                                // replaced outright, and anything typed earlier is lost.
                                activity.selectedWearFavoriteForSave = option
                                noteText.value = option.displayName
                                showDialog.value = false
                            }
                            .padding(horizontal = 8.dp, vertical = 7.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = option.displayName,
                            color = MaterialTheme.colors.primary,
                            fontSize = 12.sp,
                            lineHeight = 14.sp
                        )
                        // Notation (when it differs from the name) and prop description, skipping blanks
                        val detailText = listOfNotNull(
                            option.notation.takeIf { it.isNotBlank() && it != option.displayName },
                            option.propDescription.takeIf { it.isNotBlank() }
                        ).joinToString(" · ")
                        // For example, notation "3" with displayName "Cascade" and a blank prop
                        // description gives "3". If the notation equals the name and the
                        // description is blank, the string is empty and no second line is drawn.
                        if (detailText.isNotBlank()) {
                            Text(
                                text = detailText,
                                color = Color.Gray,
                                fontSize = 8.5.sp,
                                lineHeight = 10.sp
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            // The button has no label, so only its red color shows what it does. Tapping it only
            // hides the dialog and leaves the selection and note text as they were.
            Button(
                onClick = { showDialog.value = false },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(26.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red),
                shape = CircleShape,
                content = {}
            )
        }
    }
}
