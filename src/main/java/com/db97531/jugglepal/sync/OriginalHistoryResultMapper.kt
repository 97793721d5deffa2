/*
 * Converts one stored history entry into the nested training result model: a result holding a
 * session snapshot, a block session with one segment, and one run per throw record. The result id
 * comes from hashing the entry's core fields, and the block session, segment and run ids all
 * derive from it, so mapping the same entry again yields the same ids. When a plan is given, a
 * matching exercise fills in pattern, trick, favorite, variation, plan and block details that the
 * entry leaves blank.
 */
package com.db97531.jugglepal.sync

import com.db97531.jugglepal.data.TrainingBlockSession
import com.db97531.jugglepal.data.TrainingPlan
import com.db97531.jugglepal.data.TrainingResult
import com.db97531.jugglepal.data.TrainingRun
import com.db97531.jugglepal.data.TrainingSegment
import com.db97531.jugglepal.data.TrainingSessionSnapshot
import com.db97531.jugglepal.presentation.HistoryItem
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale

object OriginalHistoryResultMapper {
    /**
     * Joins six fields with "|" and keeps the first 32 hex characters (128 bits) of their SHA-256.
     * The duration is formatted with the US locale to three decimals, so 12.5 always hashes as
     * "12.500" whatever the device locale.
     */
    fun resultId(item: HistoryItem): String {
        val raw = listOf(
            item.dateTime,
            item.note.trim(),
            item.attempts.toString(),
            item.totalThrows.toString(),
            item.maxThrow.toString(),
            String.format(Locale.US, "%.3f", item.totalDuration)
        ).joinToString("|")
        return "legacy-${sha256Hex(raw).take(32)}"
    }

    @Suppress("CyclomaticComplexMethod", "LongMethod")
    fun toTrainingResult(item: HistoryItem, plan: TrainingPlan?): TrainingResult {
        val note = item.note.trim()
        // A positive throws-per-point value marks the entry as a game; every other game branch
        // below depends on this flag.
        val isGame = item.db97531GameThrowsPerPoint > 0
        val exerciseId = item.db97531ExerciseId.orEmpty()
        // Games never link to an exercise, and an explicit exercise id must match exactly.
        // Otherwise the lookup filters by variation, then trick, then normalized pattern, and
        // accepts only a single match; zero or several matches give null.
        val linkedExercise = if (isGame) {
            null
        } else if (exerciseId.isNotBlank()) {
            plan?.exercises?.firstOrNull { it.id == exerciseId }
        } else {
            plan?.exercises?.filter {
                when {
                    !item.db97531VariationId.isNullOrBlank() -> it.variationId == item.db97531VariationId
                    !item.db97531TrickId.isNullOrBlank() -> it.trickId == item.db97531TrickId
                    else -> it.pattern.normalizePattern() == note.normalizePattern()
                }
            }.orEmpty().singleOrNull()
        }
        // Non-lenient parsing rejects out-of-range parts such as month 13. A parse failure falls
        // back to the current time.
        val startedAtMs = runCatching {
            SimpleDateFormat("dd-MM-yy HH:mm:ss", Locale.getDefault())
                .apply { isLenient = false }
                .parse(item.dateTime)
                ?.time
        }.getOrNull() ?: System.currentTimeMillis()
        // A positive saved start time wins over the parsed date string.
        val savedStartedAtMs = item.db97531StartedAtMs?.takeIf { it > 0L } ?: startedAtMs
        // Example: start 1,000 ms with duration 2.5 s gives an end of 3,500 ms; a negative
        // duration is clamped to zero, so the end equals the start.
        val endedAtMs = savedStartedAtMs + (item.totalDuration.coerceAtLeast(0f) * 1_000f).toLong()
        val resultId = resultId(item)
        // A blank mode becomes "high-score" when target runs are set and "score-race" otherwise,
        // and the name "point-race" is always rewritten to "score-race".
        val gameMode = item.db97531GameMode.orEmpty()
            .ifBlank { if (item.db97531GameTargetRuns > 0) "high-score" else "score-race" }
            .let { if (it == "point-race") "score-race" else it }
        // The linked exercise's pattern is used only if it is non-blank; otherwise the trimmed
        // note stands in as the notation.
        val notation = item.db97531Notation.orEmpty().ifBlank {
            linkedExercise?.pattern?.ifBlank { null } ?: note
        }
        val trickId = item.db97531TrickId.orEmpty().ifBlank { linkedExercise?.trickId.orEmpty() }
        // The subject falls back from trick id to notation to game mode, taking the first
        // non-blank value.
        val technique = trickId.ifBlank { notation.ifBlank { gameMode } }
        // A plan id is borrowed from the plan only when an exercise was actually linked, so an
        // unmatched entry stays standalone.
        val planId = item.db97531PlanId.orEmpty().ifBlank { if (linkedExercise != null) plan?.id.orEmpty() else "" }
        // -1 means the entry belongs to no plan block.
        val blockIndex = item.db97531BlockIndex ?: -1
        val blockType = when {
            isGame -> "game"
            linkedExercise != null -> linkedExercise.blockType?.ifBlank { "practice" }
                ?: if (blockIndex >= 0) "practice" else "standalone"
            blockIndex >= 0 -> "practice"
            else -> "standalone"
        }
        val segmentType = when {
            isGame -> "game"
            else -> "practice"
        }
        val throwRuns = item.throwRecords.mapIndexed { index, record ->
            val duration = record.durationSeconds.coerceAtLeast(0f).toDouble()
            // Run ids and run indexes are 1-based, so the third record gets "-run-3" and
            // index 3.
            TrainingRun(
                runId = "$resultId-run-${index + 1}",
                throws = record.count.coerceAtLeast(0),
                durationMs = (duration * 1_000.0).toLong().coerceAtLeast(0L),
                index = index + 1,
                durationSeconds = duration,
                tps = record.frequency.coerceAtLeast(0f).toDouble()
            )
        }
        // Without a stored session id, the result id doubles as the session id, giving each result
        // its own session.
        val sessionId = item.db97531SessionId.orEmpty().ifBlank { resultId }
        val sessionStartedAtMs = item.db97531PlanSessionStartedAtMs?.takeIf { it > 0L } ?: savedStartedAtMs
        // The plan session only ends with a standalone result or with the plan's last block.
        val snapshotEndedAtMs = if (
            planId.isBlank() ||
            (plan != null && blockIndex >= plan.exercises.lastIndex)
        ) {
            endedAtMs
        } else {
            // Example: in a four-exercise plan, lastIndex is 3, so block 2 leaves the session open
            // with a null end.
            null
        }
        // A planned session is keyed by its plan id; a standalone one is keyed by the technique.
        val cueSnapshot = TrainingSessionSnapshot(
            sessionId = sessionId,
            activityType = if (isGame) "game" else "trick",
            subjectId = planId.ifBlank { technique },
            planId = planId,
            startedAt = sessionStartedAtMs,
            endedAt = snapshotEndedAtMs
        )
        // The whole result forms a single segment spanning its start and end and carrying all
        // runs.
        val segment = TrainingSegment(
            segmentId = "$resultId-segment-1",
            segmentIndex = 0,
            segmentType = segmentType,
            startedAt = savedStartedAtMs,
            endedAt = endedAtMs,
            runs = throwRuns
        )
        val session = TrainingBlockSession(
            blockSessionId = resultId,
            blockIndex = blockIndex,
            blockType = blockType,
            exerciseId = exerciseId.ifBlank { linkedExercise?.id.orEmpty() },
            startedAt = savedStartedAtMs,
            endedAt = endedAtMs,
            segments = listOf(segment)
        )
        // Attempts are raised to at least 1, and the scoring version is set only for games.
        return TrainingResult(
            id = resultId,
            sessionId = sessionId,
            startedAt = savedStartedAtMs,
            endedAt = endedAtMs,
            throws = item.totalThrows,
            attempts = item.attempts.coerceAtLeast(1),
            maxRun = item.maxThrow,
            averageRun = item.averageThrow.toDouble(),
            durationSeconds = item.totalDuration.coerceAtLeast(0f).toDouble(),
            tps = item.tps.toDouble(),
            runs = throwRuns,
            activityType = cueSnapshot.activityType,
            subjectId = technique,
            planId = planId,
            exerciseId = exerciseId.ifBlank { linkedExercise?.id.orEmpty() },
            blockIndex = blockIndex,
            pattern = notation,
            trickId = trickId,
            favoriteId = item.db97531FavoriteId.orEmpty().ifBlank { linkedExercise?.favoriteId.orEmpty() },
            variationId = item.db97531VariationId.orEmpty().ifBlank { linkedExercise?.variationId.orEmpty() },
            session = cueSnapshot,
            blockSession = session,
            activeMembers = item.db97531ActiveMembers.orEmpty(),
            throwMultiplier = item.db97531ThrowMultiplier,
            gameMode = gameMode,
            gameThrowsPerPoint = item.db97531GameThrowsPerPoint,
            gameTargetPoints = item.db97531GameTargetPoints,
            gameTargetRuns = item.db97531GameTargetRuns,
            gameScore = item.db97531GameScore,
            gameFinalStreak = item.db97531GameStreak,
            gameBestStreak = item.db97531GameBestStreak,
            gameRunsToTarget = item.db97531GameRunsToTarget,
            gameScoringVersion = if (isGame) "score-games-v4" else "",
            gameCountsTowardProgress = item.db97531GameCountsTowardProgress ?: true,
            gameEmbedded = item.db97531GameEmbedded,
            source = DEFAULT_SOURCE_CLIENT_ID,
            detectorVersion = DEFAULT_SENSOR_MODEL
        )
    }

    /**
     * Example: "  3  3\t3 " becomes "3 3 3", and letters are lowercased, so spacing and case never
     * block a pattern match.
     */
    private fun String.normalizePattern(): String =
        trim().replace(Regex("\\s+"), " ").lowercase(Locale.ROOT)

    /**
     * Each byte becomes two lowercase hex digits, giving 64 characters in all.
     */
    private fun sha256Hex(raw: String): String =
        MessageDigest.getInstance("SHA-256")
            .apply { update(raw.toByteArray(Charsets.UTF_8)) }
            .digest()
            .joinToString("") { "%02x".format(it.toInt() and 0xFF) }

    private const val DEFAULT_SOURCE_CLIENT_ID = "jugglepal-wear-original"
    private const val DEFAULT_SENSOR_MODEL = "accelerometer-legacy-v1"
}
