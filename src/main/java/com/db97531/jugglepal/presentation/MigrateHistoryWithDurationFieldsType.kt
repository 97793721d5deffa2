/*
 * Gson type token capturing MutableList<HistoryItem> so migrated history JSON keeps its element
 * type.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

class MigrateHistoryWithDurationFieldsType : TypeToken<MutableList<HistoryItem>>()
