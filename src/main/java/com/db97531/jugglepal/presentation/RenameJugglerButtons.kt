/*
 * Shows a cancel and a confirm round button for renaming the juggler. Cancel only clears the
 * rename flag. Confirm copies every history item with the entered name, writes the whole list as
 * JSON under "history" in "app_prefs", replaces the observable list's contents and then clears the
 * flag. The state holders are shared with the caller, so these changes recompose whatever reads
 * them.
 */
package com.db97531.jugglepal.presentation

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import com.google.gson.Gson

class RenameJugglerButtons(private val context: Context, private val isRenameJuggler: MutableState<Boolean>, private val items: SnapshotStateList<HistoryItem>, private val newJugglerName: MutableState<String>) {
  @Composable
  public operator fun invoke() {
    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
      Button(onClick = { isRenameJuggler.value = false }, modifier = Modifier.size(48.dp), colors = ButtonDefaults.buttonColors(backgroundColor = Color.Gray), shape = CircleShape, content = ComposableSingletonsMainActivity.cancelRenameIcon)
      Button(onClick = { onConfirm(items, context, newJugglerName, isRenameJuggler) }, modifier = Modifier.size(48.dp), colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF006400)), shape = CircleShape, content = ComposableSingletonsMainActivity.renameJugglerIcon)
    }
  }
  
  // Applies the new juggler name to every history item and persists the updated list.
  private fun onConfirm(
    items: SnapshotStateList<HistoryItem>,
    context: Context,
    newJugglerName: MutableState<String>,
    isRenameJuggler: MutableState<Boolean>,
  ) {
    // Copies are built before anything is changed, so the snapshot list and stored JSON stay
    // untouched if mapping or serialization throws; an empty list is stored as "[]".
    val newList = items.map { it.copy(jugglerName = newJugglerName.value) }
    val json = Gson().toJson(newList)
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // apply() commits to memory at once and writes to disk in the background, so the list update
    // below does not wait for storage.
    prefs.edit().putString("history", json).apply()
    // Clearing and refilling keeps the same list instance, so composables observing items see the
    // renamed entries.
    items.clear()
    items.addAll(newList)
    // The rename flag is cleared last, so the editor closes only after both storage and the list
    // hold the new name.
    isRenameJuggler.value = false
  }
}
