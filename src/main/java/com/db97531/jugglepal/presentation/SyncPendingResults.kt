/*
 * Sends pending results one by one and sorts each id into sentIds or failedIds.
 */
package com.db97531.jugglepal.presentation

import com.db97531.jugglepal.data.TrainingResult
import com.db97531.jugglepal.sync.WearSyncClient

internal suspend fun WearSyncClient.syncPendingResults(
    pending: List<TrainingResult>,
    sentIds: MutableList<String>,
    failedIds: MutableList<String>,
) {
    // A failed send does not stop the loop, and an empty list leaves both id lists untouched.
    pending.forEach { result ->
        if (sendResult(result)) {
            sentIds += result.id
        } else {
            failedIds += result.id
        }
    }
}
