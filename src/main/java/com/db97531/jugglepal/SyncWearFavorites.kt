package com.db97531.jugglepal

import com.db97531.jugglepal.sync.PhoneWearSyncClient
import org.json.JSONObject

/**
 * Syncs the phone favorite catalog to connected Wear OS watches and reports the status to the web view.
 */
internal suspend fun MainActivity.syncWearFavorites(json: String) {
    val client = PhoneWearSyncClient(applicationContext)
    val outcome = client.sendFavoriteCatalog(json)
    // The web view may not have been created yet; skip the status callback then.
    val view = try {
        webView
    } catch (e: UninitializedPropertyAccessException) {
        null
    } ?: return
    // JSONObject.quote escapes the message into a JS string literal; the && check and try/catch
    // stop a missing handler from raising a page error.
    view.evaluateJavascript(
        "try{window.DB97531WearFavorites&&window.DB97531WearFavorites.onNativeSyncStatus(${outcome.ok},${JSONObject.quote(outcome.message)});}catch(e){}",
        null
    )
}
