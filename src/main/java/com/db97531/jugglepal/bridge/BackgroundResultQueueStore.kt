/*
 * Keeps a queue of training result JSON strings in shared preferences, stored as one Gson-encoded
 * list of strings with one entry per trimmed "id" field. Results are added, read back as JSON
 * array text and removed once their ids are confirmed. Every public method is synchronized on the
 * instance and reloads the whole list from preferences before acting.
 */
package com.db97531.jugglepal.bridge

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Stores valid background training result JSON objects keyed by their id.
 *
 * Only the newest [MAX_ITEMS] entries are kept.
 */
class BackgroundResultQueueStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    @Synchronized
    fun addResultJson(json: String) {
        // Input that fails to parse, or has a missing or blank id, is dropped without error.
        val obj = runCatching { gson.fromJson(json, JsonObject::class.java) }.getOrNull() ?: return
        val id = obj.get("id")?.asString?.trim().orEmpty()
        if (id.isBlank()) return

        val items = loadRaw().toMutableList()
        val index = items.indexOfFirst { raw ->
            runCatching { idOf(raw) == id }.getOrDefault(false)
        }

        // A replaced entry keeps its place and a new id goes at the end, so the oldest entries sit
        // at the front.
        if (index >= 0) {
            items[index] = json
        } else {
            items.add(json)
        }

        // Trimming drops the front: with 1001 entries, index 0 is removed and the 1000 newest
        // remain.
        if (items.size > MAX_ITEMS) {
            items.subList(0, items.size - MAX_ITEMS).clear()
        }

        saveRaw(items)
    }

    @Synchronized
    fun pendingJsonArray(): String {
        // Stored strings are joined unchanged, so an empty queue gives "[]".
        return "[" + loadRaw().joinToString(",") + "]"
    }

    @Synchronized
    fun count(): Int = loadRaw().size

    @Synchronized
    fun markCloudPersisted(ids: Set<String>) {
        if (ids.isEmpty()) return

        // An entry whose id cannot be read maps to "" and is kept unless ids contains "".
        val items = loadRaw().filterNot { raw ->
            val id = runCatching { idOf(raw) }.getOrDefault("")
            id in ids
        }

        saveRaw(items)
    }

    private fun idOf(raw: String): String {
        return gson.fromJson(raw, JsonObject::class.java).get("id")?.asString?.trim().orEmpty()
    }

    private fun loadRaw(): List<String> {
        val raw = prefs.getString(KEY_RESULTS, null) ?: return emptyList()
        val type = object : TypeToken<List<String>>() {}.type
        // An unreadable stored value yields an empty list, which the next save overwrites.
        return runCatching { gson.fromJson<List<String>>(raw, type) }.getOrDefault(emptyList())
    }

    private fun saveRaw(items: List<String>) {
        prefs.edit().putString(KEY_RESULTS, gson.toJson(items)).apply()
    }

    companion object {
        private const val PREFS_NAME = "db97531_bg_result_queue"
        private const val KEY_RESULTS = "background_training_results_v1"
        private const val MAX_ITEMS = 1000
    }
}
