/*
 * Gson type token that captures MutableList<HistoryItem> so saved history can be serialized.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

internal class SaveHistoryTypeToken : TypeToken<MutableList<HistoryItem>>()
