// Stand-in for Firebase App Check (an attestation service, not served here): hands out a token once a provider
// factory is installed, and fails without one, as the real library does.
package com.google.firebase.appcheck

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

interface AppCheckProviderFactory

class AppCheckToken internal constructor()

class FirebaseAppCheck private constructor() {
    @Volatile private var factory: AppCheckProviderFactory? = null

    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        this.factory = factory
    }

    fun getAppCheckToken(forceRefresh: Boolean): Task<AppCheckToken> {
        if (factory == null) return Tasks.forException(IllegalStateException("No AppCheckProvider installed."))
        return Tasks.forResult(AppCheckToken())
    }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseAppCheck =
            FirebaseApp.getInstance().service(FirebaseAppCheck::class.java) { FirebaseAppCheck() }
    }
}
