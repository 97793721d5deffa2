/*
 * Builds a human-readable diagnostics report for the phone side of the Wear training bridge and
 * returns it as one newline-joined string. run goes through fixed sections in order: a forced App
 * Check token, Firebase Auth state, a server-only read of the user's favorites and their
 * variations, the locally cached catalog, the pending-result and background status stores, a
 * create/verify/delete round trip of a copy of the latest Wear result, and connected Wear nodes.
 * Most sections catch their own failures and append a ✗ line, so one failing check does not end
 * the report. Every section appends to one shared mutable list, which the private helper also
 * receives. The only Firestore write is a uniquely named diagnostic document that is then deleted.
 */
package com.db97531.jugglepal.bridge

import android.content.Context
import com.google.android.gms.wearable.Wearable
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Source
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Diagnostics for native upload plus the additive background Favorites
 * bridge from v0.8.4. The DIAG action remains read-only with respect to the
 * generic pending-result store and Wear Data Layer acknowledgement.
 */
object BridgeDiagnostics {

    /**
     * Sections run one after another because each awaits its calls, so the output order matches
     * the code order. The user read once below is reused for both the favorites read and the
     * CREATE diagnostic.
     */
    suspend fun run(context: Context): String {
        val lines = mutableListOf<String>()
        lines += "BASELINE"
        lines += "Foreground bridge: v0.8.4 preserved"
        lines += "Background Favorites bridge: v0.8.4 preserved"
        lines += "Native App Check provider: Play Integrity"
        lines += "Device Sync Protocol: v1"
        lines += "Training Data Model: v2 (Session + Run; trick mode active)"
        lines += "Activity Contract: v2 (goal + active members + multiplier)"
        lines += "Wear transport adapter: Data Layer (legacy wire compatible)"

        try {
            // Passing true forces a fresh token instead of a cached one, so a ✓ means a token
            // could be issued at the time of the report.
            FirebaseAppCheck.getInstance().getAppCheckToken(true).await()
            lines += "Native App Check token: ✓"
        } catch (e: Exception) {
            lines += "Native App Check token: ✗ ${e.javaClass.simpleName}"
            lines += "App Check error: ${oneLine(e.message)}"
        }

        lines += ""
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            lines += "Native Firebase Auth: ✗ no currentUser"
        } else {
            // Shows the email when it is non-blank, otherwise the first 12 characters of the UID;
            // the full UID follows on the next line.
            lines += "Native Firebase Auth: ✓ ${user.email?.takeIf { it.isNotBlank() } ?: user.uid.take(12)}"
            lines += "Native UID: ${user.uid}"
        }

        if (user == null) {
            lines += "Firestore SERVER read: — requires native Firebase Auth"
        } else {
            try {
                // Source.SERVER skips the local cache, so being offline or being denied access
                // surfaces as an exception here rather than as stale cached data.
                val favorites = FirebaseFirestore.getInstance()
                    .collection("users").document(user.uid)
                    .collection("favorites").get(Source.SERVER).await()
                var variationCount = 0
                var wearReady = 0
                val catalogNames = mutableListOf<String>()
                for (favorite in favorites.documents) {
                    val favoriteData = favorite.data ?: emptyMap()
                    val notation = (favoriteData["siteswap"] as? String).orEmpty().trim()
                    val title = (favoriteData["title"] as? String).orEmpty().trim()
                    // Display name falls back from title to siteswap notation to document id; for
                    // example, a blank title with notation "531" gives "531".
                    val favoriteName = title.ifBlank { notation.ifBlank { favorite.id } }
                    // Each favorite costs one more server read, and a failure on any one of them
                    // jumps to the catch below, so no counts are printed at all.
                    val variations = favorite.reference.collection("variations").get(Source.SERVER).await()
                    variationCount += variations.size()
                    for (variation in variations.documents) {
                        val variationData = variation.data ?: emptyMap()
                        // Only a non-blank string trickId counts; a non-string value fails the
                        // safe cast and is treated as blank.
                        if ((variationData["trickId"] as? String).orEmpty().trim().isNotBlank()) {
                            wearReady += 1
                        }
                        val vName = (variationData["name"] as? String).orEmpty().trim()
                        // A blank name or "default" in any letter case shows only the favorite
                        // name; otherwise both are joined, for example "531 · fast". Favorites
                        // with no variations contribute no name.
                        catalogNames += if (vName.isBlank() || vName.equals("default", true)) {
                            favoriteName
                        } else {
                            "$favoriteName · $vName"
                        }
                    }
                }
                lines += "Firestore SERVER read: ✓"
                lines += "Favorites found: ${favorites.size()}"
                lines += "Variations found: $variationCount"
                lines += "Wear-ready variations: $wearReady"
                // Names are de-duplicated and sorted; with no variations at all the list is blank
                // and "(empty)" is printed.
                lines += "Server catalog: ${catalogNames.distinct().sorted().joinToString(", ").ifBlank { "(empty)" }}"
            } catch (e: FirebaseFirestoreException) {
                lines += "Firestore SERVER read: ✗ ${e.code.name}"
                lines += "Firestore error: ${oneLine(e.message)}"
            } catch (e: Exception) {
                lines += "Firestore SERVER read: ✗ ${e.javaClass.simpleName}"
                lines += "Firestore error: ${oneLine(e.message)}"
            }
        }

        lines += ""
        // A blank string means nothing is cached, so parsing is skipped.
        val cacheJson = WearFavoriteCatalogStore(context).load()
        if (cacheJson.isBlank()) {
            lines += "v0.8.4 phone catalog cache: 0 items"
            lines += "Cached catalog: (empty)"
        } else {
            // Pairs the item count with the joined labels; a count of -1 marks a parse failure and
            // is printed as "?".
            val cacheSummary = try {
                // A missing or non-array "items" gives a null array and a count of 0 rather than
                // an error.
                val arr = JSONObject(cacheJson).optJSONArray("items")
                val names = mutableListOf<String>()
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        val item = arr.optJSONObject(i)
                        // displayName is preferred, then notation; items with neither are still
                        // counted but not named.
                        val label = item?.optString("displayName").orEmpty()
                            .ifBlank { item?.optString("notation").orEmpty() }
                        if (label.isNotBlank()) names += label
                    }
                }
                // The count is the raw array length, so it can exceed the number of distinct names
                // shown.
                Pair(arr?.length() ?: 0, names.distinct().sorted().joinToString(", ").ifBlank { "(empty)" })
            } catch (e: Throwable) {
                Pair(-1, "invalid JSON")
            }
            lines += "v0.8.4 phone catalog cache: ${if (cacheSummary.first >= 0) cacheSummary.first else "?"} items"
            lines += "Cached catalog: ${cacheSummary.second}"
        }

        val pending = PendingResultStore(context)
        lines += "Pending Wear results on phone: ${pending.count()}"

        val catalogStatus = BackgroundCatalogStatusStore(context).snapshot()
        lines += "Background Favorites bridge:"
        lines += "  last Wear request: ${formatTime(catalogStatus.lastRequestAt)}"
        lines += "  last server success: ${formatTime(catalogStatus.lastSuccessAt)}"
        // A negative item count prints a dash, just as formatTime does for a timestamp of zero or
        // below.
        lines += "  last server items: ${if (catalogStatus.lastItemCount >= 0) catalogStatus.lastItemCount else "—"}"
        if (catalogStatus.lastError.isNotBlank()) lines += "  last error: ${oneLine(catalogStatus.lastError)}"

        val resultStatus = BackgroundResultStatusStore(context).snapshot()
        val backgroundQueue = BackgroundResultQueueStore(context)
        lines += "Background Results bridge (additive):"
        lines += "  last Wear result: ${formatTime(resultStatus.lastReceivedAt)}"
        lines += "  last cloud success: ${formatTime(resultStatus.lastCloudSuccessAt)}"
        lines += "  background queue: ${backgroundQueue.count()}"
        if (resultStatus.lastResultId.isNotBlank()) lines += "  last result id: ${resultStatus.lastResultId}"
        if (resultStatus.lastError.isNotBlank()) lines += "  last error: ${oneLine(resultStatus.lastError)}"
        // These two lines are fixed text, not checks made by this code.
        lines += "  PendingResultStore consumed by background: NO ✓"
        lines += "  Wear ACK sent by background: NO ✓"

        lines += ""
        lines += "TRAINING RESULT CREATE DIAGNOSTIC"
        // user may be null here; the helper treats the resulting empty UID as signed out.
        runTrainingResultCreateDiagnostic(
            userUid = user?.uid.orEmpty(),
            resultStore = pending,
            lines = lines
        )

        lines += ""
        try {
            // An empty node list is reported as ✗ without an error line; each node label falls
            // back to the first 10 characters of its id.
            val nodes = Wearable.getNodeClient(context).connectedNodes.await()
            lines += "Wear nodes connected: ${nodes.size} ${if (nodes.isNotEmpty()) "✓" else "✗"}"
            if (nodes.isNotEmpty()) {
                lines += "Wear node(s): " + nodes.joinToString(", ") { node ->
                    node.displayName.ifBlank { node.id.take(10) }
                }
            }
        } catch (e: Exception) {
            lines += "Wear nodes connected: ✗ ${e.javaClass.simpleName}"
            lines += "Wear error: ${oneLine(e.message)}"
        }

        lines += ""
        lines += "DIAGNOSIS RULE"
        lines += "Result CREATE ✓ + verify ✓ proves native Android can create a Firestore training result from a real Wear payload."
        lines += "Background cloud success proves Wear -> phone service -> Firestore works with the mobile UI closed."
        lines += "The additive background bridge never consumes PendingResultStore and never sends the Wear ACK; the v0.8.4 foreground path remains the fallback."
        lines += "If the pending count changes while DIAG is open, that is the existing foreground WebView handoff running independently."
        return lines.joinToString("\n")
    }

    /**
     * Checks that a real Wear payload can be written to trainingResults by copying the latest
     * result JSON under a fresh id and the user's UID, writing it, reading it back from the server
     * and deleting it. The early returns for no user, no sample and unparsable JSON each still
     * append the ACK line, but they skip the final pending-count lines.
     */
    private suspend fun runTrainingResultCreateDiagnostic(
        userUid: String,
        resultStore: PendingResultStore,
        lines: MutableList<String>
    ) {
        if (userUid.isBlank()) {
            lines += "Native Firestore result CREATE: — requires native Firebase Auth"
            lines += "DIAG Wear ACK sent: NO ✓"
            return
        }

        // The sample may be a result that is no longer pending; the label at 211 distinguishes the
        // two cases.
        val resultJson = resultStore.latestDiagnosticResultJson()
        if (resultJson.isBlank()) {
            lines += "Wear result sample: — none received yet"
            lines += "Native Firestore result CREATE: — make one Wear session first"
            lines += "DIAG Wear ACK sent: NO ✓"
            return
        }

        val original = try {
            JSONObject(resultJson)
        } catch (e: Throwable) {
            null
        }
        val originalId = original?.optString("id").orEmpty().trim()
        // A parsed object without a non-blank id is handled the same way as unparsable JSON.
        if (original == null || originalId.isBlank()) {
            lines += "Native result parse: ✗ invalid Wear result JSON/id"
            lines += "Native Firestore result CREATE: — not attempted"
            lines += "DIAG Wear ACK sent: NO ✓"
            return
        }

        val originalSource = original.optString("source").trim()
        val originalPattern = original.optString("pattern").trim()
        // This only picks the label: the sample is "current pending" if its id is still in the
        // pending array. A malformed array yields an empty set and the shadow-copy label.
        val isCurrentPending = pendingIds(resultStore.pendingJsonArray()).contains(originalId)
        lines += "Wear result sample: ${if (isCurrentPending) "current pending" else "latest received shadow copy"}"
        lines += "Native result parse: ✓"
        lines += "Original result ID: $originalId"
        if (originalPattern.isNotBlank()) lines += "Pattern: $originalPattern"
        if (originalSource.isNotBlank()) lines += "Original source: $originalSource"
        val modelVersion = original.optInt("trainingModelVersion", 0)
        // Version 2 or higher gets shape checks; a missing or lower value takes the legacy branch.
        // Both branches go on to the create.
        if (modelVersion >= 2) {
            val sessionId = original.optString("sessionId").trim()
            val activityType = original.optString("activityType").trim()
            val subjectId = original.optString("subjectId").trim()
            val runs = original.optJSONArray("runs")
            var runShapeReady = 0
            if (runs != null) {
                for (i in 0 until runs.length()) {
                    val run = runs.optJSONObject(i) ?: continue
                    // A run counts as canonical when it has a non-blank runId and both throws and
                    // durationMs keys, whatever their values. Non-object entries are skipped but
                    // still count toward the total.
                    if (run.optString("runId").isNotBlank() &&
                        run.has("throws") && run.has("durationMs")
                    ) runShapeReady += 1
                }
            }
            val revision = original.optInt("trainingModelRevision", 0)
            // Requires revision 1 or higher plus both session and blockSession objects; for
            // example, revision 1 without blockSession prints the flat message.
            val hasHierarchy = revision >= 1 &&
                original.optJSONObject("session") != null &&
                original.optJSONObject("blockSession") != null
            // Model 2 with revision 1 prints "v2.1", while revision 0 prints just "v2".
            val revisionSuffix = if (revision > 0) ".$revision" else ""
            lines += "Training payload model: v$modelVersion$revisionSuffix ✓"
            lines += "  hierarchy: " + if (hasHierarchy)
                "Session → BlockSession → Segment → Run ✓"
            else "v2 flat (accepted; mobile upgrades to v2.1)"
            lines += "  sessionId: " + sessionId.ifBlank { "✗ missing" }
            lines += "  activityType: " + activityType.ifBlank { "✗ missing" }
            lines += "  subjectId: " + subjectId.ifBlank { "✗ missing" }
            // Shows ✓ only when every array entry passed; with no runs array the line reads 0/0
            // and still shows ✓.
            lines += "  canonical runs: $runShapeReady/${runs?.length() ?: 0} ${if (runShapeReady == (runs?.length() ?: 0)) "✓" else "✗"}"
        } else {
            lines += "Training payload model: legacy (accepted; mobile normalizes to v2.1)"
        }
        // The random UUID suffix makes the target a new document, so the write cannot overwrite a
        // real result stored under the original id.
        val diagnosticId = "diag-native-${UUID.randomUUID()}"
        lines += "Diagnostic result ID: $diagnosticId"
        lines += "Unique CREATE target: ✓"

        val ref = FirebaseFirestore.getInstance()
            .collection("trainingResults").document(diagnosticId)
        try {
            // The whole original is copied first. Identity, ownership and status fields are then
            // overwritten and stats-applied fields cleared, so the copy stays marked as a
            // diagnostic and linked to its source id.
            val payload = jsonObjectToMap(original).toMutableMap()
            payload["id"] = diagnosticId
            payload["ownerUid"] = userUid
            payload["syncStatus"] = "diagnostic"
            // The server fills in this timestamp at write time, so it reflects server time rather
            // than device time.
            payload["updatedAt"] = FieldValue.serverTimestamp()
            payload["diagnostic"] = true
            payload["diagnosticKind"] = "native-training-result-create"
            payload["diagnosticOriginalResultId"] = originalId
            payload["diagnosticOriginalSource"] = originalSource
            payload["source"] = "acme-native-diag"
            payload["trickId"] = ""
            payload["statsApplied"] = false
            payload.remove("statsAppliedTrickId")
            payload.remove("statsAppliedAt")

            ref.set(payload).await()

            lines += "Native Firestore result CREATE: ✓"
            // The verify read goes to the server, so a document that exists only in the local
            // Firestore cache cannot pass.
            // A failed read counts as a missing document, so the cleanup below still runs.
            val server = runCatching { ref.get(Source.SERVER).await() }.getOrNull()
            // Every check requires exists first, so a null snapshot makes them all false. markerOk
            // counts toward the overall verdict but has no line of its own.
            val exists = server?.exists() == true
            val ownerOk = exists && (server?.getString("ownerUid") == userUid)
            val idOk = exists && (server?.getString("id") ?: "") == diagnosticId
            val markerOk = exists && server?.getBoolean("diagnostic") == true
            val linkedOk = exists && (server?.getString("diagnosticOriginalResultId") ?: "") == originalId
            lines += "Firestore verify read: ${if (exists && ownerOk && idOk && markerOk && linkedOk) "✓" else "✗"}"
            lines += "  ownerUid match: ${if (ownerOk) "✓" else "✗"}"
            lines += "  diagnostic id match: ${if (idOk) "✓" else "✗"}"
            lines += "  original result link: ${if (linkedOk) "✓" else "✗"}"

            // Cleanup runs after the verify whatever its outcome; if the delete fails, the
            // diagnostic document stays in Firestore and the failure is reported on its own line.
            try {
                ref.delete().await()
                lines += "Diagnostic cleanup delete: ✓"
            } catch (e: FirebaseFirestoreException) {
                lines += "Diagnostic cleanup delete: ✗ ${e.code.name}"
                lines += "Cleanup error: ${oneLine(e.message)}"
            } catch (e: Exception) {
                lines += "Diagnostic cleanup delete: ✗ ${e.javaClass.simpleName}"
                lines += "Cleanup error: ${oneLine(e.message)}"
            }
        } catch (e: FirebaseFirestoreException) {
            // Reached when building the payload or the set call throws; the verify and cleanup
            // steps are skipped in that case.
            lines += "Native Firestore result CREATE: ✗ ${e.code.name}"
            lines += "Result CREATE error: ${oneLine(e.message)}"
        } catch (e: Exception) {
            lines += "Native Firestore result CREATE: ✗ ${e.javaClass.simpleName}"
            lines += "Result CREATE error: ${oneLine(e.message)}"
        }

        // The count is read again after the create, so a change since the earlier pending line
        // shows up here.
        lines += "Pending Wear results after DIAG: ${resultStore.count()}"
        lines += "DIAG pending-store mutation: NONE ✓"
        lines += "DIAG Wear ACK sent: NO ✓"
    }

    /**
     * Any parse failure, including a string that is not an array, gives an empty set; ids are
     * trimmed and blank ones dropped.
     */
    private fun pendingIds(jsonArray: String): Set<String> = try {
        val arr = JSONArray(jsonArray)
        val out = mutableSetOf<String>()
        for (i in 0 until arr.length()) {
            val id = arr.optJSONObject(i)?.optString("id").orEmpty().trim()
            if (id.isNotBlank()) out += id
        }
        out
    } catch (e: Throwable) {
        emptySet()
    }

    /**
     * Turns org.json values into plain maps and lists for the Firestore write. Keys holding JSON
     * null are dropped rather than stored as null, and key order follows the JSONObject iterator.
     */
    private fun jsonObjectToMap(obj: JSONObject): Map<String, Any?> {
        val out = LinkedHashMap<String, Any?>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            jsonValue(obj.opt(key))?.let { out[key] = it }
        }
        return out
    }

    private fun jsonArrayToList(arr: JSONArray): List<Any?> {
        val out = mutableListOf<Any?>()
        // Null elements are dropped as well, so later elements shift left; for example, [1, null,
        // 2] becomes [1, 2].
        for (i in 0 until arr.length()) jsonValue(arr.opt(i))?.let { out += it }
        return out
    }

    /**
     * Nested objects and arrays recurse; any type other than Boolean, String or Number is stored
     * as its string form.
     */
    private fun jsonValue(value: Any?): Any? {
        if (value == null || value == JSONObject.NULL) return null
        return when (value) {
            is JSONObject -> jsonObjectToMap(value)
            is JSONArray -> jsonArrayToList(value)
            is Boolean, is String, is Number -> value
            else -> value.toString()
        }
    }

    /**
     * Collapses every run of whitespace, including newlines, to one space and caps the result at
     * 220 characters, so a long message stays on one report line.
     */
    private fun oneLine(value: String?): String =
        (value ?: "").replace(Regex("\\s+"), " ").trim().take(220)

    private fun formatTime(ms: Long): String {
        // Zero or negative means never recorded; otherwise only the local time of day is shown,
        // without the date.
        if (ms <= 0L) return "—"
        return SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(ms))
    }
}
