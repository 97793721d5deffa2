package com.db97531.jugglepal.bridge

import android.content.Context

/**
 * The phone's cache of the latest favorites catalog JSON, answered at once to a watch's FAVORITES_REQUEST.
 */
class WearFavoriteCatalogStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun save(json: String) {
        prefs.edit().putString(KEY_CATALOG, json).apply()
    }

    /** "" when nothing is cached. */
    fun load(): String = prefs.getString(KEY_CATALOG, "") ?: ""

    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "db97531_wear_favorite_catalog"
        private const val KEY_CATALOG = "catalog_json"
    }
}
