/*
 * Uploads locally queued training results to Firestore from a background WorkManager job and folds
 * each result into the user's per-trick statistics. doWork reads the pending queue. For each
 * parsable entry, uploadOne turns the raw JSON into a normalized document via
 * toTrainingResultFirestorePayload. It then writes that document alone, or, when the result counts
 * toward progress, in one transaction with trick stats from statAfterResult and a receipt that
 * keeps a replayed upload from counting twice. Written IDs are handed back to the queue store on
 * success and on every caught failure. The small JSON and Map readers below turn missing, null or
 * malformed values into defaults instead of throwing.
 */
package com.db97531.jugglepal.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.db97531.jugglepal.bridge.BackgroundResultQueueStore
import com.db97531.jugglepal.bridge.BackgroundResultStatusStore
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.tasks.await
import java.time.Instant
import java.time.format.DateTimeParseException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.max

/**
 * Runs as a CoroutineWorker, so doWork suspends on a background dispatcher and the Result it
 * returns decides whether WorkManager runs the job again.
 */
public class TrainingResultUploadWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    /**
     * One Gson instance is shared by the queue reader and the per-item parse in doWork.
     */
    private val gson = Gson()

    override suspend fun doWork(): Result {
        val statusStore = BackgroundResultStatusStore(applicationContext)
        val queueStore = BackgroundResultQueueStore(applicationContext)
        // The queue comes back as raw JSON strings; an unreadable queue yields an empty list,
        // which ends the job as a success with nothing written.
        val items = pendingRawItems(queueStore)
        if (items.isEmpty()) return Result.success()

        // Without a signed-in user there is no uid to own the documents, so the error is recorded
        // and the job retries later rather than failing outright.
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            statusStore.markError("Native Firebase Auth has no currentUser; foreground fallback preserved")
            return Result.retry()
        }

        val db = FirebaseFirestore.getInstance()
        // Collects the IDs written so far; it is handed to the queue store on every exit path, so
        // entries uploaded before a failure are still reported as persisted.
        val persistedIds = mutableSetOf<String>()
        return try {
            for (raw in items) {
                // An entry that is not a JSON object, or that has a blank id, is skipped without
                // error and never added to persistedIds.
                val json = runCatching { gson.fromJson(raw, JsonObject::class.java) }.getOrNull() ?: continue
                val id = json.string("id")
                if (id.isBlank()) continue
                uploadOne(db, user.uid, json)
                // The id is recorded only after uploadOne returns, so an item whose write throws
                // is not reported as persisted.
                persistedIds += id
                statusStore.markCloudSuccess(id)
            }
            queueStore.markCloudPersisted(persistedIds)
            Result.success()
        } catch (ex: FirebaseFirestoreException) {
            queueStore.markCloudPersisted(persistedIds)
            statusStore.markError("Firestore ${ex.code.name}: ${oneLine(ex.message)}")
            when (ex.code) {
                FirebaseFirestoreException.Code.UNAVAILABLE,
                FirebaseFirestoreException.Code.DEADLINE_EXCEEDED,
                FirebaseFirestoreException.Code.ABORTED,
                FirebaseFirestoreException.Code.RESOURCE_EXHAUSTED,
                FirebaseFirestoreException.Code.CANCELLED -> Result.retry()
                else -> Result.failure()
            }
        } catch (ex: Exception) {
            queueStore.markCloudPersisted(persistedIds)
            // Cancellation is rethrown so the coroutine ends as cancelled, but only after the
            // partial progress has been handed to the queue store.
            if (ex is CancellationException) throw ex
            // oneLine keeps the stored status to a single line of at most 180 characters.
            statusStore.markError("${ex.javaClass.simpleName}: ${oneLine(ex.message)}")
            Result.retry()
        }
    }

    /**
     * Writes one result document keyed by its id under trainingResults. When the result has a
     * trick and counts toward progress, the write joins a transaction with the trick stats and a
     * receipt; otherwise it is a plain write with statsApplied false. Both paths merge, so
     * uploading the same id again overwrites these fields on the existing document.
     */
    private suspend fun uploadOne(db: FirebaseFirestore, uid: String, json: JsonObject) {
        val resultId = json.string("id")
        val trickId = json.string("trickId")
        val result = json.toTrainingResultFirestorePayload(uid)
        val resultRef = db.collection("trainingResults").document(resultId)
        // Read from the raw JSON with a default of true, so only a value that reads as false
        // suppresses the stats update.
        val statsCountsTowardProgress = json.boolOf("gameCountsTowardProgress", default = true)

        if (trickId.isNotBlank() && statsCountsTowardProgress) {
            val statsRef = db.collection("users").document(uid).collection("trickStats").document(trickId)
            val receiptRef = db.collection("users").document(uid).collection("trainingResultReceipts").document(resultId)
            db.runTransaction(Transaction.Function<Void?> { transaction ->
                val statsSnap: DocumentSnapshot = transaction.get(statsRef)
                val receiptSnap: DocumentSnapshot = transaction.get(receiptRef)
                val receipt = receiptSnap.takeIf { it.exists() }?.data.orEmpty()
                // A receipt for the same trick means the stats were already updated for this result.
                val alreadyApplied = receiptSnap.exists() && (receipt["trickId"]?.toString() ?: "") == trickId
                if (!alreadyApplied) {
                    // A missing stats document becomes an empty map, so statAfterResult starts
                    // every counter at zero and the first result sets sessions to 1.
                    val old = statsSnap.takeIf { it.exists() }?.data.orEmpty()
                    val next = statAfterResult(old, result, uid, trickId)
                    next["updatedAt"] = FieldValue.serverTimestamp()
                    // Set without merge, so the whole stats document is replaced by the freshly
                    // computed map.
                    transaction.set(statsRef, next)
                    transaction.set(
                        receiptRef,
                        mapOf(
                            "schemaVersion" to 1,
                            "ownerUid" to uid,
                            "resultId" to resultId,
                            "trickId" to trickId,
                            "appliedAt" to FieldValue.serverTimestamp(),
                        ),
                    )
                }
                // These markers are written whether or not the stats were applied in this run, so
                // a replayed upload still ends with statsApplied true.
                result["statsApplied"] = true
                result["statsAppliedTrickId"] = trickId
                result["statsAppliedAt"] = FieldValue.serverTimestamp()
                result["updatedAt"] = FieldValue.serverTimestamp()
                transaction.set(resultRef, result, SetOptions.merge())
                // The function returns null for its Void result; await suspends until the
                // transaction commits and rethrows its failure into doWork's catch blocks.
                null
            }).await()
        } else {
            result["statsApplied"] = false
            result["statsAppliedTrickId"] = ""
            // The reason is added only when progress counting was turned off, not when the trick
            // id is blank.
            if (!statsCountsTowardProgress) {
                result["statsSuppressedReason"] = "embedded-game-parent-session-counts-progress"
            }
            result["updatedAt"] = FieldValue.serverTimestamp()
            resultRef.set(result, SetOptions.merge()).await()
        }
    }

    /**
     * Parses the queue's JSON array, keeps only object entries and turns each back into a string;
     * any failure while parsing gives an empty list.
     */
    private fun pendingRawItems(queueStore: BackgroundResultQueueStore): List<String> {
        return runCatching {
            val array = gson.fromJson(queueStore.pendingJsonArray(), JsonArray::class.java)
            array.filter { it.isJsonObject }.map { gson.toJson(it) }
        }.getOrDefault(emptyList())
    }

    /**
     * Merges one result into the previous stats and returns a new map without modifying old. Bests
     * take the maximum, totals add up, and sessions grows by one on every call. Example: old
     * bestRun 12, totalThrows 100 and sessions 3, plus a result with maxRun 15 and throws 40, give
     * bestRun 15, totalThrows 140, sessions 4, and bestResultId set to this result's id.
     */
    internal fun statAfterResult(
        old: Map<String, Any?>,
        result: Map<String, Any?>,
        uid: String,
        trickId: String,
    ): MutableMap<String, Any?> {
        val bestRun = old.longFromMap("bestRun")
        val bestTps = old.doubleFromMap("bestTps")
        val totalThrows = old.longFromMap("totalThrows")
        val totalAttempts = old.longFromMap("totalAttempts")
        val sessions = old.longFromMap("sessions")
        val lastRun = old.longFromMap("lastRun")
        val lastTps = old.doubleFromMap("lastTps")
        val lastThrows = old.longFromMap("lastThrows")
        val lastResultId = old["lastResultId"]?.toString().orEmpty()
        val lastTrainedAtClient = old["lastTrainedAtClient"]?.toString().orEmpty()
        val bestResultId = old["bestResultId"]?.toString().orEmpty()

        val resultId = result["id"]?.toString().orEmpty()
        // endedAtClient is the ISO string written by the payload builder, which instantMillis
        // parses below.
        val occurredAt = result["endedAtClient"]?.toString().orEmpty()
        val throws = result.longFromMap("throws")
        val attempts = result.longFromMap("attempts")
        val maxRun = result.longFromMap("maxRun")
        val tps = result.doubleFromMap("tps")
        // The last-run fields move only when this result ended no earlier than the stored one, so
        // a late upload of an older session adds to the totals without replacing the displayed
        // last run. An unparsable time reads as 0, so it never passes a parsed stored time.
        val shouldAdvanceLastDisplay = lastTrainedAtClient.isBlank() || occurredAt.instantMillis() >= lastTrainedAtClient.instantMillis()
        // The test is strictly greater, so a tie keeps the earlier bestResultId; bestTps is maxed
        // separately and has no result id of its own.
        val shouldAdvanceBest = maxRun > bestRun

        return linkedMapOf<String, Any?>(
            "schemaVersion" to 1,
            "ownerUid" to uid,
            "trickId" to trickId,
            "bestRun" to max(bestRun, maxRun),
            "bestTps" to max(bestTps, tps),
            "totalThrows" to totalThrows + throws,
            "totalAttempts" to totalAttempts + attempts,
            "sessions" to sessions + 1L,
            "lastRun" to if (shouldAdvanceLastDisplay) maxRun else lastRun,
            "lastTps" to if (shouldAdvanceLastDisplay) tps else lastTps,
            "lastThrows" to if (shouldAdvanceLastDisplay) throws else lastThrows,
            "lastResultId" to if (shouldAdvanceLastDisplay) resultId else lastResultId,
            "lastTrainedAtClient" to if (shouldAdvanceLastDisplay) occurredAt else lastTrainedAtClient,
            "bestResultId" to if (shouldAdvanceBest) resultId else bestResultId,
        )
    }

    /**
     * Builds the normalized result document from the queued JSON. The nested session and
     * blockSession maps prefer their own non-blank fields and fall back to top-level values.
     * Clamping keeps counts and durations non-negative. Timestamps are stored as ISO strings, and
     * a missing startedAt or endedAt becomes the current time.
     */
    private fun JsonObject.toTrainingResultFirestorePayload(uid: String): MutableMap<String, Any?> {
        val trainedAt = epochMillis("startedAt")
        val endedAtMillis = epochMillis("endedAt")
        val resultId = string("id")
        val pattern = string("pattern").trim()
        val trickId = string("trickId")
        val activityType = string("activityType").ifBlank { "trick" }
        val sessionId = string("sessionId").ifBlank { resultId }
        val planId = string("planId")
        val exerciseId = string("exerciseId")
        // Falls back from subjectId to trickId and then to the trimmed pattern.
        val subjectId = string("subjectId").ifBlank { trickId.ifBlank { pattern } }
        val runRows = jsonArray("runs")
        val runs: List<Map<String, Any?>> = runRows.toRunsData(resultId)

        val jsonSession = safe("session")?.takeIf { it.isJsonObject }?.asJsonObject
        val jsonBlockSession = safe("blockSession")?.takeIf { it.isJsonObject }?.asJsonObject
        // Nested times are used only when present and positive; startedAt then falls back to the
        // result's start, while endedAt is left out entirely.
        val sessionStartedAt = jsonSession?.epochMillisOrNull("startedAt") ?: trainedAt
        val sessionEndedAt = jsonSession?.epochMillisOrNull("endedAt")
        val session = linkedMapOf<String, Any?>(
            "schemaVersion" to 1,
            "sessionId" to (jsonSession?.string("sessionId")?.takeIf { it.isNotBlank() } ?: sessionId),
            "activityType" to (jsonSession?.string("activityType")?.takeIf { it.isNotBlank() } ?: activityType),
            "subjectId" to (jsonSession?.string("subjectId")?.takeIf { it.isNotBlank() } ?: planId.ifBlank { subjectId }),
            "planId" to (jsonSession?.string("planId")?.takeIf { it.isNotBlank() } ?: planId),
            "startedAt" to sessionStartedAt.toIso(),
        )
        if (sessionEndedAt != null && sessionEndedAt > 0L) session["endedAt"] = sessionEndedAt.toIso()
        // A zero or negative limit counts as absent; the nested session limit wins over the
        // top-level one.
        val timeLimitMs = longOf("timeLimitMs").takeIf { it > 0L }
        val sessionTimeLimitMs = jsonSession?.longOf("timeLimitMs")?.takeIf { it > 0L } ?: timeLimitMs
        if (sessionTimeLimitMs != null) session["timeLimitMs"] = sessionTimeLimitMs

        // A non-numeric blockIndex becomes -1 and any lower value is raised to -1, so -1 marks a
        // result outside a block.
        val blockIndex = (safe("blockIndex")?.let { runCatching { it.asInt }.getOrNull() } ?: -1).coerceAtLeast(-1)
        val blockStartedAt = jsonBlockSession?.epochMillisOrNull("startedAt") ?: trainedAt
        val blockEndedAt = jsonBlockSession?.epochMillisOrNull("endedAt") ?: endedAtMillis
        // Segments come only from a non-empty segments array in blockSession, and non-object
        // entries are dropped. If every entry is dropped, the list is empty rather than the single
        // default segment below. A missing segment id uses the 1-based array position, so the
        // third entry becomes resultId-segment-3. A segment with no runs of its own reuses the
        // top-level runs.
        val segments = jsonBlockSession?.jsonArray("segments")?.takeIf { it.size() > 0 }?.mapIndexedNotNull { index, raw ->
            val segment = raw.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapIndexedNotNull null
            linkedMapOf<String, Any?>(
                "schemaVersion" to 1,
                "segmentId" to segment.string("segmentId").ifBlank { "$resultId-segment-${index + 1}" },
                "segmentIndex" to segment.longOf("segmentIndex").toInt().coerceAtLeast(0),
                "segmentType" to segment.string("segmentType").ifBlank { "practice" },
                "startedAt" to (segment.epochMillisOrNull("startedAt") ?: trainedAt).toIso(),
                "endedAt" to (segment.epochMillisOrNull("endedAt") ?: endedAtMillis).toIso(),
                "runs" to segment.jsonArray("runs").toRunsData(resultId).ifEmpty { runs },
            )
        } ?: listOf(
            linkedMapOf<String, Any?>(
                "schemaVersion" to 1,
                "segmentId" to "$resultId-segment-1",
                "segmentIndex" to 0,
                "segmentType" to "practice",
                "startedAt" to trainedAt.toIso(),
                "endedAt" to endedAtMillis.toIso(),
                "runs" to runs,
            ),
        )
        val blockSession = linkedMapOf<String, Any?>(
            "schemaVersion" to 1,
            "blockSessionId" to (jsonBlockSession?.string("blockSessionId")?.takeIf { it.isNotBlank() } ?: resultId),
            "blockIndex" to (jsonBlockSession?.safe("blockIndex")?.let { runCatching { it.asInt }.getOrNull() } ?: blockIndex).coerceAtLeast(-1),
            "blockType" to (jsonBlockSession?.string("blockType")?.ifBlank { if (blockIndex >= 0) "practice" else "standalone" } ?: if (blockIndex >= 0) "practice" else "standalone"),
            "exerciseId" to (jsonBlockSession?.string("exerciseId")?.takeIf { it.isNotBlank() } ?: exerciseId),
            "startedAt" to blockStartedAt.toIso(),
            "endedAt" to blockEndedAt.toIso(),
            "segments" to segments,
        )

        val data = linkedMapOf<String, Any?>(
            "schemaVersion" to 2,
            "trainingModelVersion" to 2,
            "trainingModelRevision" to 1,
            "id" to resultId,
            "sessionId" to sessionId,
            "activityType" to activityType,
            "subjectId" to subjectId,
            "planId" to planId,
            "exerciseId" to exerciseId,
            "blockIndex" to blockIndex,
            "pattern" to pattern,
            "trickId" to trickId,
            "favoriteId" to string("favoriteId"),
            "variationId" to string("variationId"),
            "startedAt" to trainedAt.toIso(),
            "endedAt" to endedAtMillis.toIso(),
            "startedAtClient" to trainedAt.toIso(),
            "endedAtClient" to endedAtMillis.toIso(),
            "durationSeconds" to doubleOf("durationSeconds").coerceAtLeast(0.0),
            "throws" to longOf("throws").coerceAtLeast(0L),
            "attempts" to longOf("attempts").coerceAtLeast(1L),
            "maxRun" to longOf("maxRun").coerceAtLeast(0L),
            "averageRun" to doubleOf("averageRun").coerceAtLeast(0.0),
            "runs" to runs,
            "session" to session,
            "blockSession" to blockSession,
            "tps" to doubleOf("tps").coerceAtLeast(0.0),
            "source" to (string("source").ifBlank { "jugglepal-wear" }),
            "detectorVersion" to (string("detectorVersion").ifBlank { "manual-v1" }),
            "syncStatus" to "synced",
            "ownerUid" to uid,
        )
        // Member ids are trimmed, blanks are dropped and duplicates removed; the field is omitted
        // when none remain.
        val members = stringArray("activeMembers")
        if (members.isNotEmpty()) data["activeMembers"] = members
        // throwMultiplier is kept only in the range 1 to 5; anything else, including a missing
        // value read as 0, leaves the field out.
        longOf("throwMultiplier").takeIf { it in 1L..5L }?.let { data["throwMultiplier"] = it }
        val gameMode = string("gameMode")
        if (gameMode.isNotBlank() && activityType == "game") {
            data["gameMode"] = gameMode
        }
        // gameThrowsPerPoint and gameScoringVersion are written for any activity type, while the
        // other game fields need activityType game.
        longOf("gameThrowsPerPoint").takeIf { it > 0L }?.let { data["gameThrowsPerPoint"] = it }
        longOf("gameTargetPoints").takeIf { it > 0L }?.let { if (activityType == "game") data["gameTargetPoints"] = it }
        longOf("gameTargetRuns").takeIf { it > 0L }?.let { if (activityType == "game") data["gameTargetRuns"] = it }
        // A missing number reads as 0 and these checks allow 0, so every game result gets score
        // and streak fields, defaulting to 0.
        longOf("gameScore").takeIf { it >= 0L }?.let { if (activityType == "game") data["gameScore"] = it }
        longOf("gameFinalStreak").takeIf { it >= 0L }?.let { if (activityType == "game") data["gameFinalStreak"] = it }
        longOf("gameBestStreak").takeIf { it >= 0L }?.let { if (activityType == "game") data["gameBestStreak"] = it }
        longOf("gameRunsToTarget").takeIf { it > 0L }?.let { if (activityType == "game") data["gameRunsToTarget"] = it }
        val scoringVersion = string("gameScoringVersion")
        if (scoringVersion.isNotBlank()) data["gameScoringVersion"] = scoringVersion
        // These flags are stored only when gameMode is non-blank, whereas uploadOne reads
        // gameCountsTowardProgress from the raw JSON for every result.
        if (gameMode.isNotBlank()) {
            data["gameCountsTowardProgress"] = boolOf("gameCountsTowardProgress", default = true)
            data["gameEmbedded"] = boolOf("gameEmbedded", default = false)
        }
        timeLimitMs?.let { data["timeLimitMs"] = it }
        return data
    }

    /**
     * Normalizes a runs array: a null array gives an empty list and non-object entries are
     * dropped. Missing values are derived from each other. With no durationMs and durationSeconds
     * 2.5, durationMs becomes 2500, and with throws 10 the tps becomes 4.0. The run number comes
     * from a positive index field or else the 1-based array position, which also feeds the
     * fallback runId.
     */
    private fun JsonArray?.toRunsData(resultId: String): List<Map<String, Any?>> {
        if (this == null) return emptyList()
        return mapIndexedNotNull { index, raw ->
            val run = raw.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapIndexedNotNull null
            val runNumber = run.longOf("index").takeIf { it > 0L }?.toInt() ?: (index + 1)
            val throws = run.longOf("throws").coerceAtLeast(0L)
            val durationMs = run.longOf("durationMs").takeIf { it > 0L }
                ?: (run.doubleOf("durationSeconds").coerceAtLeast(0.0) * 1000).toLong().coerceAtLeast(0L)
            val durationSeconds = run.doubleOf("durationSeconds").takeIf { it > 0.0 }
                ?: durationMs / 1000.0
            val tps = run.doubleOf("tps").takeIf { it > 0.0 }
                ?: if (durationSeconds > 0.0) throws / durationSeconds else 0.0
            linkedMapOf<String, Any?>(
                "runId" to run.string("runId").ifBlank { "$resultId-run-$runNumber" },
                "throws" to throws,
                "durationMs" to durationMs,
                "index" to runNumber,
                "durationSeconds" to durationSeconds,
                "tps" to tps,
            ).also { data ->
                run.safe("progress")?.asDoubleOrNull()?.takeIf { it in 0.0..1.0 }?.let { data["progress"] = it }
            }
        }
    }

    /**
     * NaN and infinite values are treated as absent.
     */
    private fun JsonElement.asDoubleOrNull(): Double? = runCatching { asDouble }.getOrNull()?.takeIf { it.isFinite() }

    /**
     * A missing or null value, or one that cannot be read as a string, reads as an empty string.
     */
    private fun JsonObject.string(name: String): String = safe(name)?.runCatching { asString }?.getOrDefault("") ?: ""
    /**
     * asLong is tried first; if it throws, the text is parsed, and anything else gives 0, so
     * "12.5" reads as 0.
     */
    private fun JsonObject.longOf(name: String): Long {
        val value = safe(name) ?: return 0L
        return value.runCatching { asLong }.getOrElse { value.runCatching { asString.toLongOrNull() ?: 0L }.getOrDefault(0L) }
    }
    private fun JsonObject.doubleOf(name: String): Double {
        val value = safe(name) ?: return 0.0
        return value.runCatching { asDouble }.getOrElse { value.runCatching { asString.toDoubleOrNull() ?: 0.0 }.getOrDefault(0.0) }
    }
    /**
     * asBoolean is tried first; only if it throws is the trimmed lower-case text matched against
     * the listed words, and anything else gives default.
     */
    private fun JsonObject.boolOf(name: String, default: Boolean = false): Boolean {
        val raw = safe(name) ?: return default
        return raw.runCatching { asBoolean }.getOrElse {
            when (raw.runCatching { asString.trim().lowercase() }.getOrDefault("")) {
                "1", "true", "yes" -> true
                "0", "false", "no" -> false
                else -> default
            }
        }
    }
    /**
     * Accepts epoch milliseconds as a number or numeric string, or an ISO-8601 instant; a missing
     * or unreadable value becomes the current time, so the result always carries a timestamp.
     */
    private fun JsonObject.epochMillis(name: String): Long {
        val value = safe(name) ?: return System.currentTimeMillis()
        return if (value.isJsonPrimitive && value.asJsonPrimitive.isNumber) {
            value.runCatching { asLong }.getOrDefault(System.currentTimeMillis())
        } else {
            value.runCatching { asString }.getOrDefault("").toLongOrNull()
                ?: value.runCatching { asString }.getOrDefault("").instantMillis().takeIf { it > 0L }
                ?: System.currentTimeMillis()
        }
    }

    /**
     * Takes the same inputs as epochMillis, but a missing, unreadable, zero or negative value
     * gives null so each caller picks its own fallback.
     */
    private fun JsonObject.epochMillisOrNull(name: String): Long? {
        val value = safe(name) ?: return null
        return if (value.isJsonPrimitive && value.asJsonPrimitive.isNumber) {
            value.runCatching { asLong }.getOrNull()?.takeIf { it > 0L }
        } else {
            (value.runCatching { asString }.getOrDefault("").toLongOrNull()
                ?: value.runCatching { asString }.getOrDefault("").instantMillis().takeIf { it > 0L })
                ?.takeIf { it > 0L }
        }
    }

    /**
     * JSON null is treated like a missing key by every reader below.
     */
    private fun JsonObject.safe(name: String): JsonElement? = get(name)?.takeUnless { it.isJsonNull }
    private fun JsonObject.jsonArray(name: String): JsonArray? = safe(name)?.takeIf { it.isJsonArray }?.asJsonArray

    /**
     * Numbers read back from Firestore are converted directly; other values are parsed from their
     * text, and anything unparsable gives 0.
     */
    private fun Map<String, Any?>.longFromMap(name: String): Long {
        val value = this[name]
        if (value is Number) return value.toLong()
        return this[name]?.toString()?.toLongOrNull() ?: 0L
    }

    private fun Map<String, Any?>.doubleFromMap(name: String): Double {
        val value = this[name]
        if (value is Number) return value.toDouble()
        return this[name]?.toString()?.toDoubleOrNull() ?: 0.0
    }

    /**
     * Negative millis are clamped to 0 before formatting, so the output is always a valid instant
     * string.
     */
    private fun Long.toIso(): String = Instant.ofEpochMilli(coerceAtLeast(0L)).toString()

    /**
     * A string that is not an ISO instant is tried as plain epoch milliseconds, and anything else
     * gives 0, which the callers treat as missing or earliest.
     */
    private fun String.instantMillis(): Long = try {
        Instant.parse(this).toEpochMilli()
    } catch (_: DateTimeParseException) {
        toLongOrNull() ?: 0L
    } catch (_: Exception) {
        0L
    }

    private fun JsonObject.stringArray(name: String): List<String> {
        val arr = jsonArray(name) ?: return emptyList()
        return arr.mapNotNull { it.runCatching { asString.trim() }.getOrNull()?.takeIf { value -> value.isNotBlank() } }.distinct()
    }

    companion object {
        /**
         * Collapses every run of whitespace, newlines included, to one space and caps the text at
         * 180 characters.
         */
        private fun oneLine(value: String?): String = (value ?: "").replace(Regex("""\s+"""), " ").trim().take(180)
    }
}
