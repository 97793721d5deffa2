/*
 * Asks the wear sync client for the favorite catalog and returns whether that request succeeded.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.sync.WearSyncClient

internal suspend fun MainActivity.requestFavoriteCatalog(): Boolean {
    return WearSyncClient(applicationContext).requestFavoriteCatalog()
}
