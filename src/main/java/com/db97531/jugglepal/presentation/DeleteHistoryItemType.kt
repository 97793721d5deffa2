/*
 * Gson type token capturing MutableList<HistoryItem> for deserializing a stored history list.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

class DeleteHistoryItemType : TypeToken<MutableList<HistoryItem>>()
