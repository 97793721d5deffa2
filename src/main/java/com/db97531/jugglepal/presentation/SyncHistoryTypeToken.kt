/*
 * Gson type token that keeps List<HistoryItem> available at runtime despite generic erasure.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

internal class SyncHistoryTypeToken : TypeToken<List<HistoryItem>>()
