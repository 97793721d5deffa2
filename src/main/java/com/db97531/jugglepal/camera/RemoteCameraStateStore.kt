/*
 * Persists one CameraRemoteStatus as JSON under a single key in a private SharedPreferences file.
 * save overwrites the previous value, and load rebuilds the object from it.
 */
package com.db97531.jugglepal.camera

import android.content.Context
import com.google.gson.Gson

class RemoteCameraStateStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("remote_camera_state", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun load(): CameraRemoteStatus {
        // A missing or blank entry gives a default status, and malformed JSON gives the same
        // default through runCatching.
        val raw = prefs.getString(KEY_STATUS, null).orEmpty()
        if (raw.isBlank()) {
            return CameraRemoteStatus()
        }
        return runCatching { gson.fromJson(raw, CameraRemoteStatus::class.java) }
            .getOrDefault(CameraRemoteStatus())
    }

    fun save(status: CameraRemoteStatus) {
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so a
        // later load in the same process sees it.
        prefs.edit().putString(KEY_STATUS, gson.toJson(status)).apply()
    }

    companion object {
        private const val KEY_STATUS = "status_json"
    }
}
