// The host's part of a run or test (Robolectric plays the Android host): resets the Data Layer stand-in and the
// process's WorkManager (a new app process starts without one), puts the device on a validated Wi-Fi network, says
// that the installed app is signed with the build's key (target/signing.cer, made by tools/build-watch-apk.sh), and
// registers the Google account stand-in at Credential Manager's provider hook. It creates none of the app's own
// classes.
package com.db97531.jugglepal.host

import android.app.Application
import android.content.Context
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.work.impl.WorkManagerImpl
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

object Host {
    fun setUp(app: Application) {
        DataLayerHost.reset()
        // A device names the app's process after its package when the manifest gives none; Robolectric leaves it unset.
        app.applicationInfo.processName = app.applicationInfo.processName ?: app.packageName
        for (field in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        app.deleteDatabase("androidx.work.workdb")
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            NetworkCapabilities.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                .build(),
        )
        File("target/signing.cer").takeIf { it.exists() }?.let { certificate ->
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo =
                SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(certificate.readBytes()))) }
        }
        // Without the framework credential service, androidx.credentials uses its own provider hook.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        shadowOf(app.packageManager).addOrUpdateService(
            ServiceInfo().apply {
                packageName = app.packageName
                name = "com.db97531.jugglepal.host.GoogleAccountService"
                metaData = Bundle().apply {
                    putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleAccountProvider::class.java.name)
                }
            }
        )
    }
}
