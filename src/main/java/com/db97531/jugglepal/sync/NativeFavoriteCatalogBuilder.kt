/*
 * Reads the signed-in user's favorites from the server rather than the local cache, works out the
 * reset time from a marker document, and drops deleted favorites and favorites last changed at or
 * before that time. For each remaining favorite it reads the variations subcollection and builds
 * one catalog item per variation, with counting fields from ActivityCountingProfileInference. The
 * items are sorted and serialized into a versioned JSON string, returned with the item count.
 */
package com.db97531.jugglepal.sync

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import java.time.Instant
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject

/** Builds the favorite catalog JSON from the user's Firestore favorites and their variations, including prop metadata. */
object NativeFavoriteCatalogBuilder {
    private const val RESET_MARKER_ID = "db97531_reset_marker_v1"

    /**
     * itemCount is the number of entries written to the JSON items array.
     */
    data class CatalogResult(val json: String, val itemCount: Int)
    private data class CatalogItem(
        val favoriteId: String, val variationId: String, val trickId: String, val displayName: String,
        val notation: String, val variationName: String, val propDescription: String,
        val activeMembers: List<String>, val throwMultiplier: Int,
    )

    suspend fun build(db: FirebaseFirestore, uid: String): CatalogResult {
        val favorites = db.collection("users").document(uid).collection("favorites")
            .get(Source.SERVER).await()
        val catalog = mutableListOf<CatalogItem>()
        var resetAt = 0L
        /**
         * Only the first marker document found is used; it counts as a marker by its fixed id or
         * by a resetMarker flag.
         */
        val marker = favorites.documents.firstOrNull {
            it.id == RESET_MARKER_ID || booleanValue(it.data?.get("resetMarker"))
        }
        /**
         * Prefers deletedAtClient and falls back to updatedAtClient; a missing or unparsable time
         * leaves resetAt at 0, which turns off the reset filter.
         */
        marker?.data?.let { data ->
            resetAt = parseIsoMs(
                stringValue(data["deletedAtClient"]).ifBlank { stringValue(data["updatedAtClient"]) },
            )
        }

        for (favorite in favorites.documents) {
            val data = favorite.data.orEmpty()
            // The marker itself and deleted tombstones never become catalog items.
            if (favorite.id == RESET_MARKER_ID || booleanValue(data["resetMarker"]) || booleanValue(data["deleted"])) {
                continue
            }
            // A favorite with no readable timestamps gets 0 here, so it is skipped whenever any
            // reset time is set.
            val changedAt = parseIsoMs(
                stringValue(data["updatedAtClient"]).ifBlank { stringValue(data["createdAtClient"]) },
            )
            // Favorites not changed since the last reset are skipped.
            if (resetAt > 0L && changedAt <= resetAt) continue
            val favoriteId = stringValue(data["favoriteId"]).ifBlank { favorite.id }
            val siteswap = stringValue(data["siteswap"]).trim()
            val favoriteTitle = stringValue(data["title"]).trim().ifBlank { siteswap.ifBlank { "Trick" } }
            // One server read per favorite, awaited in turn, so build time grows with the number
            // of favorites.
            val variations = favorite.reference.collection("variations").get(Source.SERVER).await()
            variations.documents.forEachIndexed { index, document ->
                val variation = document.data.orEmpty()
                val variationId = stringValue(variation["id"]).ifBlank { document.id }
                val trickId = stringValue(variation["trickId"]).trim()
                // Unnamed variations are numbered from 1 in query order, so the second document
                // becomes "Variation 2".
                val name = stringValue(variation["name"]).trim().ifBlank { "Variation ${index + 1}" }
                // The size is that of the whole variations query, so a favorite "Juggle" with one
                // variation named "Default" shows as "Juggle", and with two variations it shows as
                // "Juggle · Default".
                val displayName = if (variations.size() <= 1 && name.equals("default", true)) {
                    favoriteTitle
                } else {
                    "$favoriteTitle · $name"
                }
                // Items without a favorite or variation id are dropped after their display name
                // has been computed.
                if (favoriteId.isBlank() || variationId.isBlank()) return@forEachIndexed
                val profile = ActivityCountingProfileInference.infer(siteswap)
                catalog += CatalogItem(
                    favoriteId = favoriteId,
                    variationId = variationId,
                    trickId = trickId,
                    displayName = displayName,
                    notation = siteswap,
                    variationName = name,
                    propDescription = propDescription(variation),
                    activeMembers = profile.activeMembers,
                    throwMultiplier = profile.throwMultiplier,
                )
            }
        }

        /**
         * Sorting is by padded notation first, then by lowercased display name, so the order does
         * not depend on Firestore's read order.
         */
        val items = catalog.sortedWith(
            compareBy<CatalogItem> { notationSortKey(it.notation) }
                .thenBy { it.displayName.lowercase() },
        )
        val jsonItems = JSONArray()
        items.forEach { item ->
            jsonItems.put(
                JSONObject().apply {
                    put("favoriteId", item.favoriteId); put("variationId", item.variationId)
                    put("trickId", item.trickId); put("displayName", item.displayName)
                    put("notation", item.notation); put("variationName", item.variationName)
                    put("propDescription", item.propDescription)
                    put("activityContractVersion", 2)
                    put(
                        "countingProfile",
                        JSONObject().apply {
                            put("schemaVersion", 1)
                            put("activeMembers", JSONArray(item.activeMembers))
                            put("throwMultiplier", item.throwMultiplier)
                            put("source", "notation-v1")
                        },
                    )
                },
            )
        }
        val json = JSONObject().apply {
            put("schemaVersion", 2)
            put("activityContractVersion", 2)
            put("items", jsonItems); put("updatedAt", System.currentTimeMillis())
        }.toString()
        /**
         * The count comes from the sorted list, which has the same size as the serialized array.
         */
        return CatalogResult(json, items.size)
    }

    /**
     * Counts props by lowercased type in first-seen order, then adds the distinct uppercased move
     * track codes. For example, props club, club, ball with tracks "a" and "b" give "2 Clubs · 1
     * Ball · A/B".
     */
    private fun propDescription(variation: Map<String, Any?>): String {
        val counts = linkedMapOf<String, Int>()
        listOfMaps(variation["props"]).forEach { prop ->
            val type = stringValue(prop["type"]).trim().lowercase().ifBlank { "prop" }
            counts[type] = (counts[type] ?: 0) + 1
        }
        val parts = counts.map { (type, count) -> "$count ${plural(type, count)}" }.toMutableList()
        // The set removes repeated codes but keeps the order in which they first appear.
        val moveTracks = listOfMaps(variation["moveTracks"]).mapNotNull { stringValue(it["code"]).trim().uppercase().takeIf(String::isNotBlank) }.toSet()
        if (moveTracks.isNotEmpty()) parts += moveTracks.joinToString("/")
        return parts.joinToString(" · ")
    }

    private fun plural(type: String, count: Int): String {
        // Capitalizes only the first letter, so an unknown type "staff" with count 2 becomes
        // "Staffs", while "Poi" never changes.
        val label = type.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        return when (label) {
            "Club" -> if (count == 1) "Club" else "Clubs"
            "Ball" -> if (count == 1) "Ball" else "Balls"
            "Ring" -> if (count == 1) "Ring" else "Rings"
            "Hat" -> if (count == 1) "Hat" else "Hats"
            "Poi" -> "Poi"
            else -> if (count == 1) label else "${label}s"
        }
    }

    /**
     * A value that is not a list gives an empty list, and entries that are not maps are ignored.
     */
    private fun listOfMaps(value: Any?) = (value as? List<*>)?.filterIsInstance<Map<String, Any?>>().orEmpty()
    private fun stringValue(value: Any?) = value?.toString().orEmpty()
    /**
     * The string "TRUE" counts as true in any letter case, and every other type counts as false.
     */
    private fun booleanValue(value: Any?) = when (value) {
        is Boolean -> value
        is String -> value.equals("true", true)
        else -> false
    }
    /**
     * A blank or malformed timestamp gives 0, which the reset logic reads as "no time". For
     * example, "1970-01-01T00:00:01Z" gives 1000.
     */
    private fun parseIsoMs(value: String) = try {
        if (value.isBlank()) 0L else Instant.parse(value).toEpochMilli()
    } catch (_: Throwable) {
        0L
    }

    // Zero-pads digit runs so numbers compare numerically in string order.
    private fun notationSortKey(value: String) = value.lowercase().replace(Regex("\\d+")) { it.value.padStart(12, '0') }
}
