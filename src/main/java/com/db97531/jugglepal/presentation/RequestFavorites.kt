/*
 * Asks the sync client for the favorite catalog and passes back its Boolean outcome.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.sync.WearSyncClient

internal suspend fun WearSyncClient.requestFavorites(): Boolean {
    return requestFavoriteCatalog()
}
