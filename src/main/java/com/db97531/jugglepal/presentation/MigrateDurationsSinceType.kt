/*
 * Gson type token capturing MutableList<HistoryItem> for parsing history during a migration.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

class MigrateDurationsSinceType : TypeToken<MutableList<HistoryItem>>()
