// Host shadows that let Robolectric read a signed APK's signers (a JVM cannot run the platform's APK Signature Scheme
// v2/v3 verification): verification reads the signing certificates without checking the digests, and a SigningInfo
// that the platform built from an APK's signing details answers from them.
package com.db97531.jugglepal.host

import android.content.pm.Signature
import android.content.pm.SigningDetails
import android.content.pm.SigningInfo
import android.content.pm.parsing.result.ParseInput
import android.content.pm.parsing.result.ParseResult
import android.util.apk.ApkSignatureVerifier
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowSigningInfo

@Implements(value = ApkSignatureVerifier::class, isInAndroidSdk = false)
class HostApkSignatureVerifier {
    companion object {
        @JvmStatic @Implementation
        fun verify(input: ParseInput, apkPath: String, minSignatureSchemeVersion: Int): ParseResult<SigningDetails> =
            ApkSignatureVerifier.unsafeGetCertsWithoutVerification(input, apkPath, minSignatureSchemeVersion)
    }
}

@Implements(SigningInfo::class)
class HostSigningInfo : ShadowSigningInfo() {
    @RealObject
    private lateinit var real: SigningInfo

    private fun details(): SigningDetails? = real.signingDetails

    @Implementation
    override fun getApkContentsSigners(): Array<Signature>? = super.getApkContentsSigners() ?: details()?.signatures

    @Implementation
    override fun getSigningCertificateHistory(): Array<Signature>? = super.getSigningCertificateHistory()
        ?: details()?.let { it.pastSigningCertificates ?: it.signatures }

    @Implementation
    override fun hasMultipleSigners(): Boolean =
        super.getApkContentsSigners()?.let { it.size > 1 } ?: ((details()?.signatures?.size ?: 0) > 1)
}
