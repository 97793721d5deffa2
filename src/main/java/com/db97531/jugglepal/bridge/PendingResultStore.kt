package com.db97531.jugglepal.bridge

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Holds Wear training result JSON objects until the web app ingests and acknowledges them (the v0.8.4 foreground
 * path). A result resent by the watch replaces its entry. The latest received result is kept apart as the DIAG
 * sample, so it survives acknowledgement.
 */
class PendingResultStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    @Synchronized
    fun addResultJson(json: String) {
        // Unparseable JSON and objects without a non-blank id are dropped silently.
        val id = runCatching { idOf(json) }.getOrDefault("")
        if (id.isBlank()) return
        val items = loadRaw().toMutableList()
        val index = items.indexOfFirst { raw -> runCatching { idOf(raw) == id }.getOrDefault(false) }
        if (index >= 0) items[index] = json else items.add(json)
        prefs.edit().putString(KEY_RESULTS, gson.toJson(items)).putString(KEY_LATEST, json).apply()
    }

    @Synchronized
    fun pendingJsonArray(): String = "[" + loadRaw().joinToString(",") + "]"

    @Synchronized
    fun count(): Int = loadRaw().size

    @Synchronized
    fun acknowledge(ids: Set<String>) {
        if (ids.isEmpty()) return
        val items = loadRaw().filterNot { raw -> runCatching { idOf(raw) }.getOrDefault("") in ids }
        prefs.edit().putString(KEY_RESULTS, gson.toJson(items)).apply()
    }

    @Synchronized
    fun latestDiagnosticResultJson(): String = prefs.getString(KEY_LATEST, "") ?: ""

    @Synchronized
    fun clear() {
        prefs.edit().clear().apply()
    }

    private fun idOf(raw: String): String =
        gson.fromJson(raw, JsonObject::class.java).get("id")?.asString?.trim().orEmpty()

    private fun loadRaw(): List<String> {
        val raw = prefs.getString(KEY_RESULTS, null) ?: return emptyList()
        val type = object : TypeToken<List<String>>() {}.type
        return runCatching { gson.fromJson<List<String>>(raw, type) }.getOrDefault(emptyList())
    }

    companion object {
        private const val PREFS_NAME = "db97531_pending_results"
        private const val KEY_RESULTS = "pending_results_v1"
        private const val KEY_LATEST = "latest_result_json"
    }
}
