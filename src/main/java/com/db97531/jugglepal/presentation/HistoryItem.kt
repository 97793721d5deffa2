/*
 * Defines an immutable record that bundles a date-time label, a list of ThrowRecord values, a note
 * and aggregate counts (attempts, totalThrows, maxThrow, averageThrow, tps) with optional linking
 * and game fields.
 */
package com.db97531.jugglepal.presentation

/**
 * As a data class it gets value equality and copy(). Every field after tps has a default of empty
 * string, zero, false or null, so callers may omit them. db97531GameCountsTowardProgress is
 * nullable, so it can be true, false or unset.
 */
data class HistoryItem(
    val dateTime: String,
    val throwRecords: List<ThrowRecord>,
    val note: String,
    val attempts: Int,
    val totalThrows: Int,
    val maxThrow: Int,
    val averageThrow: Float,
    val tps: Float,
    val jugglerName: String = "",
    val jugglerNickName: String = "",
    val jugglerPass: String = "",
    val totalDuration: Float = 0f,
    val maxDuration: Float = 0f,
    val averageDuration: Float = 0f,
    val db97531TrickId: String? = null,
    val db97531FavoriteId: String? = null,
    val db97531VariationId: String? = null,
    val db97531Notation: String? = null,
    val db97531ActiveMembers: List<String>? = null,
    val db97531ThrowMultiplier: Int = 0,
    val db97531PlanId: String? = null,
    val db97531ExerciseId: String? = null,
    val db97531BlockIndex: Int? = null,
    val db97531SessionId: String? = null,
    val db97531StartedAtMs: Long? = null,
    val db97531PlanSessionStartedAtMs: Long? = null,
    val db97531GameMode: String = "",
    val db97531GameThrowsPerPoint: Int = 0,
    val db97531GameTargetPoints: Int = 0,
    val db97531GameTargetRuns: Int = 0,
    val db97531GameScore: Int = 0,
    val db97531GameStreak: Int = 0,
    val db97531GameBestStreak: Int = 0,
    val db97531GameRunsToTarget: Int = 0,
    val db97531GameCountsTowardProgress: Boolean? = null,
    val db97531GameEmbedded: Boolean = false,
)
