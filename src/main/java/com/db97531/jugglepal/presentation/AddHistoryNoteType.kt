/*
 * Gson type token for MutableList<HistoryItem>, so a JSON history list deserializes with its
 * element type kept.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

class AddHistoryNoteType : TypeToken<MutableList<HistoryItem>>()
