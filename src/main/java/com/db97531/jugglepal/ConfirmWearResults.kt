package com.db97531.jugglepal

import com.db97531.jugglepal.sync.PhoneWearSyncClient

/**
 * Sends acknowledgements for the given Wear OS training result ids.
 */
internal suspend fun MainActivity.confirmWearResults(ids: List<String>) {
    // Uses the application context so the client does not hold this activity.
    val client = PhoneWearSyncClient(applicationContext)
    client.sendResultAcknowledgements(ids)
}
