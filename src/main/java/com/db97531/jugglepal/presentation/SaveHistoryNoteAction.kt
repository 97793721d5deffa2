package com.db97531.jugglepal.presentation

import android.content.Context
import androidx.compose.runtime.MutableState

internal class SaveHistoryNoteAction(val activity: MainActivity, val item: HistoryItem, val context: Context, val onDone: () -> Unit, val editedItem: MutableState<Any?>, val showEditor: MutableState<Any?>) : (String) -> Unit {
    /**
     * Forwards the received string as the last argument of saveHistoryNote, after the five captured
     * values.
     */
    override fun invoke(value: String) = MainActivity.saveHistoryNote(activity, item, context, onDone, editedItem, showEditor, value)
}
