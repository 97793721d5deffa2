/*
 * Builds the main screen of a Wear OS app as a composable class, and it shares its state holders
 * with whoever creates it. The top button opens a dialog of favorites. The middle shows either a
 * sync hint, when no favorites exist, or the current note with a count of favorites. The bottom
 * row clears or saves. The chosen favorite lives on the activity's selectedWearFavoriteForSave,
 * and the dialog surface receives the activity and noteText. The save path reads that favorite,
 * stores entries through either the callback or the activity, and then resets the shared state.
 */
package com.db97531.jugglepal.presentation

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text
import com.db97531.jugglepal.data.WearFavoriteOption

// Content of the main UI screen
internal class MainScreenContent(
    private val screenHeightPx: Float,                 // Screen height in pixels
    private val favoriteOptions: List<WearFavoriteOption>,          // Favorites available on this watch
    private val showDialog: MutableState<Boolean>,     // State for showing option dialog
    private val noteText: MutableState<String>,             // State for typed note
    private val activity: MainActivity,                // Reference to main activity
    private val context: Context,                      // App context
    private val saveAll: Boolean,                      // Save all or only selected
    private val onResetListWithNote: (String) -> Unit, // Callback to save full list
    private val showNoteDialog: MutableState<Boolean>, // State for showing note input
    private val selectedIndices: SnapshotStateList<Int> // Indices of selected list items
) {
    /**
     * Being an operator, the class is drawn by calling the instance itself, as in content().
     * Reading showDialog.value and noteText.value here makes the screen recompose when those
     * states change.
     */
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                Button(
                    onClick = { showDialog.value = true },
                    modifier = Modifier
                        .height(20.dp)
                        .background(MaterialTheme.colors.primary),
                    colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.primary),
                    content = { Text("Choose") }
                )
            }
            // Turns the pixel height into a dp count by integer truncation. For example, 454 px
            // gives (454 - 384) / 4 = 17.5, which becomes 17 dp of top gap.
            Spacer(Modifier.height(((screenHeightPx - 384) / 4).toInt().dp))
            // With no favorites, the hint replaces the note and the count, but both bottom buttons
            // are still drawn.
            if (favoriteOptions.isEmpty()) {
                Text(
                    text = "No DB97531 Favorites on this watch.\nOpen the DB97531 mobile app and sync first.",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 22.dp, vertical = 18.dp),
                    color = Color(0xFFFFA000),
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 14.sp
                )
            } else {
                // The note is styled in the theme's primary color, the same one the Choose button
                // uses.
                val style = TextStyle(
                    color = MaterialTheme.colors.primary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
                // The field is read-only and ignores edits, so it only mirrors noteText; the text
                // changes only when other code writes noteText.value.
                BasicTextField(
                    value = noteText.value,
                    onValueChange = { },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(30.dp)
                        .padding(horizontal = 24.dp),
                    readOnly = true,
                    textStyle = style
                )

                // Picks singular or plural by exact size: 1 gives "1 DB97531 trick available" and
                // 3 gives "3 DB97531 tricks available".
                Text(
                    text = "${favoriteOptions.size} DB97531 trick${if (favoriteOptions.size == 1) "" else "s"} available",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp),
                    color = Color.Gray,
                    fontSize = 9.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.height(12.dp))
            // The red clear button drops the chosen favorite, empties the note and hides the note
            // dialog. It leaves selectedIndices as they are.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 34.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Clear button
                Button(
                    onClick = {
                        activity.selectedWearFavoriteForSave = null
                        noteText.value = ""
                        showNoteDialog.value = false
                    },
                    modifier = Modifier
                        .size(30.dp)
                        .clip(CircleShape),
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red),
                    content = { Text("✕") }
                )

                // Save button
                Button(
                    onClick = {
                        onChooseClick(activity, context, saveAll, selectedIndices,
                            onResetListWithNote, showDialog, noteText, showNoteDialog)
                    },
                    modifier = Modifier
                        .size(30.dp)
                        .clip(CircleShape),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = if (activity.selectedWearFavoriteForSave != null) {
                            // The save button is dark green only while a favorite is chosen.
                            Color(0xFF006400)
                        } else {
                            // In the gray state the save button still responds to taps and takes
                            // the "choose first" path in onChooseClick.
                            Color.DarkGray
                        }
                    ),
                    content = { Text("✓") }
                )
            }
            // Dialog for choosing one of the favorites
            if (showDialog.value) {
                // A dismiss request only hides the dialog, so it stays up for as long as
                // showDialog is true.
                Dialog(onDismissRequest = {
                    showDialog.value = false
                }) {
                    // The surface gets the same activity, noteText and showDialog so that it can
                    // act on the shared selection and close itself.
                    MainScreenFavoritesSurface(favoriteOptions, activity, noteText, showDialog)
                }
            }
        }
    }
}

// Saves with the chosen favorite, or asks for one when none is chosen yet
private fun onChooseClick(
    activity: MainActivity,
    context: Context,
    saveAll: Boolean,
    selectedIndices: SnapshotStateList<Int>,
    onResetListWithNote: (String) -> Unit,
    showDialog: MutableState<Boolean>,
    noteText: MutableState<String>,
    showNoteDialog: MutableState<Boolean>
) {
    // The favorite is read once, so both branches use the same value even if the property changes
    // later.
    val selectedChoice = activity.selectedWearFavoriteForSave
    if (selectedChoice == null) {
        // With nothing chosen, the user gets a short toast and the chooser opens again; no save
        // happens.
        Toast.makeText(context, "Choose a DB97531 trick first", Toast.LENGTH_SHORT).show()
        showDialog.value = true
    } else if (saveAll || selectedIndices.isNotEmpty()) {
        // When saveAll is true, the whole list is reset through the callback with the favorite's
        // display name. Otherwise only the entries at selectedIndices are saved through the
        // activity. If saveAll is false and nothing is selected, neither branch runs and all state
        // stays as it is.
        if (saveAll) onResetListWithNote(selectedChoice.displayName)
        else activity.saveSelectedEntries(selectedIndices, selectedChoice.displayName)
        // After a save, the note, the selection, the chosen favorite and the note dialog are all
        // reset, so the next save needs a fresh pick.
        noteText.value = ""
        // The indices are cleared only after saveSelectedEntries has been called with this same
        // list.
        selectedIndices.clear()
        activity.selectedWearFavoriteForSave = null
        showNoteDialog.value = false
    }
}
