/*
 * Gson type token for MutableList<HistoryItem> used when parsing history during a migration.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

class MigrateHistoryWithNewFieldsType : TypeToken<MutableList<HistoryItem>>()
