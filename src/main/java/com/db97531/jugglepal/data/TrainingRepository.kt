/*
 * Stores the active training plan, a list of pending training results and a favorite catalog as
 * Gson JSON strings under three keys of one private SharedPreferences file. Each save rewrites a
 * key's whole JSON, and loads fall back to null or an empty default when the key is absent or
 * parsing throws.
 */
package com.db97531.jugglepal.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class TrainingRepository(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("jugglepal_training", Context.MODE_PRIVATE)
    private val gson = Gson()

    companion object {
        private const val KEY_PLAN = "active_training_plan"
        private const val KEY_RESULTS = "pending_training_results"
        private const val KEY_FAVORITES = "dev12345_favorite_catalog"
    }

    fun savePlan(plan: TrainingPlan) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate loadPlan already sees this plan.
        prefs.edit().putString(KEY_PLAN, gson.toJson(plan)).apply()
    }

    fun loadPlan(): TrainingPlan? {
        val raw = prefs.getString(KEY_PLAN, null) ?: return null
        // Unparseable JSON yields null, the same as having no plan stored.
        return runCatching { gson.fromJson(raw, TrainingPlan::class.java) }.getOrNull()
    }

    fun savePendingResult(result: TrainingResult) {
        val all = loadPendingResults().toMutableList()
        // Upsert by id: saving a result whose id is already pending replaces it and moves it to
        // the end, so [a, b] plus a new a becomes [b, a].
        all.removeAll { it.id == result.id }
        all.add(result)
        prefs.edit().putString(KEY_RESULTS, gson.toJson(all)).apply()
    }

    fun loadPendingResults(): List<TrainingResult> {
        val raw = prefs.getString(KEY_RESULTS, null) ?: return emptyList()
        // The TypeToken keeps the erased List element type, so Gson builds TrainingResult objects.
        val type = object : TypeToken<List<TrainingResult>>() {}.type
        // Corrupt JSON reads as an empty list, so the next save or remove rewrites the key with
        // only the surviving results.
        return runCatching { gson.fromJson<List<TrainingResult>>(raw, type) }.getOrDefault(emptyList())
    }

    fun removePendingResult(id: String) {
        // An unknown id still rewrites the key, storing an empty JSON array if nothing was
        // pending.
        val remaining = loadPendingResults().filterNot { it.id == id }
        prefs.edit().putString(KEY_RESULTS, gson.toJson(remaining)).apply()
    }

    fun saveFavoriteCatalog(catalog: WearFavoriteCatalog) {
        prefs.edit().putString(KEY_FAVORITES, gson.toJson(catalog)).apply()
    }

    fun loadFavoriteCatalog(): WearFavoriteCatalog {
        val raw = prefs.getString(KEY_FAVORITES, null) ?: return WearFavoriteCatalog()
        return runCatching { gson.fromJson(raw, WearFavoriteCatalog::class.java) }
            .getOrDefault(WearFavoriteCatalog())
    }

    /**
     * Removes every key in this file at once: plan, pending results and favorites.
     */
    fun clearAll() {
        prefs.edit().clear().apply()
    }

    fun installDemoPlan() {
        // Overwrites any active plan with a fixed single-exercise plan, stamped with the current
        // time.
        savePlan(
            TrainingPlan(
                id = "demo-5-ball",
                name = "5 Ball Training",
                exercises = listOf(
                    TrainingExercise(
                        id = "demo-ex-5",
                        name = "5 Ball Cascade",
                        pattern = "5",
                        targetThrows = 200,
                        activityContractVersion = 2,
                        goal = ActivityGoal("throws", 200),
                        countingProfile = ActivityCountingProfile(
                            activeMembers = listOf("RH", "LH"),
                            throwMultiplier = 2,
                            source = "demo"
                        )
                    )
                ),
                updatedAt = System.currentTimeMillis()
            )
        )
    }
}
