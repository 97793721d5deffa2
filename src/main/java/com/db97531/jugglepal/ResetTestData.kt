package com.db97531.jugglepal

import android.widget.Toast
import com.db97531.jugglepal.sync.PhoneWearSyncClient

/**
 * Requests a JugglePal test reset on connected Wear OS watches and shows the outcome.
 */
internal suspend fun MainActivity.resetTestData() {
    val client = PhoneWearSyncClient(applicationContext)
    val outcome = client.sendTestReset()

    // The Toast is posted to the UI thread whichever thread resumes after the send.
    runOnUiThread {
        val text = if (outcome.ok) {
            "Phone cache cleared · JugglePal reset requested"
        } else {
            "Phone cache cleared · ${outcome.message}"
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }
}
