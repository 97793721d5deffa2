/*
 * Gson type token that captures the generic List<HistoryItem> type for deserializing history.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

internal class PruneHistoryTypeToken : TypeToken<List<HistoryItem>>()
