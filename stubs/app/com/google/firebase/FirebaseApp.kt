// Stand-in for the Firebase app (not served here): holds the application context that the Auth, App Check and
// Firestore stand-ins keep their state under. Each initializeApp starts a fresh default app.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(internal val context: Context) {
    internal val services = HashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    internal fun <T : Any> service(type: Class<T>, create: (FirebaseApp) -> T): T =
        synchronized(services) { services.getOrPut(type) { create(this) } as T }

    companion object {
        @Volatile private var default: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? =
            FirebaseApp(context.applicationContext ?: context).also { default = it }

        @JvmStatic
        fun getInstance(): FirebaseApp =
            default ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process.")
    }
}
