/*
 * Immutable counting settings whose defaults let any field be omitted.
 */
package com.db97531.jugglepal.data

data class ActivityCountingProfile(
    val schemaVersion: Int = 1,
    val activeMembers: List<String> = emptyList(),
    val throwMultiplier: Int = 0,
    val source: String = ""
)
