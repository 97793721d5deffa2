/*
 * Gson type token that keeps the MutableList<HistoryItem> element type when history JSON is
 * parsed.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

class DeleteHistoryByNoteType : TypeToken<MutableList<HistoryItem>>()
