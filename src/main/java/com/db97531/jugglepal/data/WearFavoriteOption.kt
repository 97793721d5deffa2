package com.db97531.jugglepal.data

/** A favorite trick option offered to the watch. */
data class WearFavoriteOption(
    val favoriteId: String = "",
    val variationId: String = "",
    val trickId: String = "",
    val displayName: String = "",
    val notation: String = "",
    val variationName: String = "",
    val propDescription: String = "",
    val activityContractVersion: Int = 0,
    val countingProfile: ActivityCountingProfile? = null,
    val feedbackProfile: ActivityFeedbackProfile? = null,
)
