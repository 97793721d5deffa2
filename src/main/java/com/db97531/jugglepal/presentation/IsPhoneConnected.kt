/*
 * Reports phone connectivity by delegating to the client's hasConnectedNode check.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.sync.WearSyncClient

internal suspend fun WearSyncClient.isPhoneConnected(): Boolean {
    return hasConnectedNode()
}
