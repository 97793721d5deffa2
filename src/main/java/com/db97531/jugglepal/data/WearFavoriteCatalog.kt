/*
 * Lists favorite options with a schema version and a contract version, both defaulting to 2.
 */
package com.db97531.jugglepal.data

data class WearFavoriteCatalog(
    val schemaVersion: Int = 2,
    val activityContractVersion: Int = 2,
    val items: List<WearFavoriteOption> = emptyList(),
    val updatedAt: Long = 0L,
)
