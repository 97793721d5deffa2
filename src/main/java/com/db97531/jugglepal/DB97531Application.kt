package com.db97531.jugglepal

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory

class DB97531Application : Application() {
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
