package com.db97531.jugglepal

import android.app.Application
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory

class DB97531Application : Application(), Configuration.Provider {
    // WorkManager starts on first use with this configuration (the workers of sync/).
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()

        // Firebase must be initialized before App Check is installed.
        FirebaseApp.initializeApp(this)

        // Installs the Play Integrity provider so App Check tokens are backed by Play Integrity
        // attestation.
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance()
        )
    }
}
