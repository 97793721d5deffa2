/*
 * Gson type token for MutableList<HistoryItem>, so the element type survives erasure.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

internal class UpdateHistoryNoteTypeToken : TypeToken<MutableList<HistoryItem>>()
