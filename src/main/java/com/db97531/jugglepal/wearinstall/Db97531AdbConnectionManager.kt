/*
 * Loads or creates the RSA private key and self-signed X.509 certificate that the ADB library
 * connects with, and hands them to AbsAdbConnectionManager through its three overrides. The
 * constructor looks in a private SharedPreferences file for both values as Base64 of their encoded
 * bytes and decodes them. If either one is absent, it builds a new pair and writes both back.
 * getInstance creates one shared instance on first call, using double-checked locking over a
 * volatile field, and returns that same instance on every later call.
 */
package com.db97531.jugglepal.wearinstall

import android.content.Context
import android.os.Build
import android.util.Base64
import io.github.muntashirakon.adb.AbsAdbConnectionManager
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Date
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

/**
 * The app's one ADB identity. The RSA key and its self-signed certificate are kept in prefs, so a watch paired once
 * accepts later connections from the same identity.
 */
class Db97531AdbConnectionManager private constructor(context: Context) : AbsAdbConnectionManager() {
    /**
     * Both identity fields are assigned exactly once, in whichever branch of init runs.
     */
    private val privateKey: PrivateKey
    private val certificate: Certificate

    init {
        val prefs = context.getSharedPreferences("jugglepal_wear_adb_identity", Context.MODE_PRIVATE)
        val storedKey = prefs.getString(KEY_PRIVATE, null)
        val storedCert = prefs.getString(KEY_CERTIFICATE, null)
        // Only a complete pair is reused. If either value is missing, a new key and certificate
        // are generated and both stored values are overwritten. A stored value that fails to
        // decode makes construction throw instead of leading to regeneration.
        if (storedKey != null && storedCert != null) {
            // The stored key is PKCS#8 bytes and the certificate is DER bytes. NO_WRAP here
            // matches the flag used when encoding below.
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(storedKey, Base64.NO_WRAP)))
            certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(Base64.decode(storedCert, Base64.NO_WRAP).inputStream())
        } else {
            // A fresh 2048-bit RSA pair, generated only when no complete stored identity exists.
            val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
            val name = X500Name("CN=JugglePal")
            val now = System.currentTimeMillis()
            // Subject and issuer are the same name and the signature comes from the pair's own
            // private key, so the certificate is self-signed. The serial number is the creation
            // time in ms. Validity runs for 3650 days: 3650L × 86_400_000L = 315,360,000,000 ms.
            // That product is larger than Int.MAX_VALUE, so the Long literals are needed.
            val holder = JcaX509v3CertificateBuilder(
                name, BigInteger.valueOf(now), Date(now), Date(now + 3650L * 86_400_000L), name, keyPair.public
            ).build(JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private))
            privateKey = keyPair.private
            // The BouncyCastle holder is re-parsed from its encoded bytes into a
            // java.security.cert.Certificate, which is the type the override returns.
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(holder.encoded.inputStream())
            // apply() writes to disk asynchronously. The fields are already set, so this instance
            // does not wait for the write.
            prefs.edit()
                .putString(KEY_PRIVATE, Base64.encodeToString(privateKey.encoded, Base64.NO_WRAP))
                .putString(KEY_CERTIFICATE, Base64.encodeToString(certificate.encoded, Base64.NO_WRAP))
                .apply()
        }
    }

    override fun getPrivateKey(): PrivateKey = privateKey

    override fun getCertificate(): Certificate = certificate

    /**
     * The device model string is read at each call, so the name reads "JugglePal on " followed by
     * that model.
     */
    override fun getDeviceName(): String = "JugglePal on ${Build.MODEL}"

    companion object {
        private const val KEY_PRIVATE = "private_key"
        private const val KEY_CERTIFICATE = "certificate"

        /**
         * Volatile makes a fully constructed instance visible to threads that take the unlocked
         * fast path in getInstance.
         */
        @Volatile private var instance: Db97531AdbConnectionManager? = null

        /**
         * JvmStatic exposes this as a static method to Java callers.
         */
        @JvmStatic
        fun getInstance(context: Context): Db97531AdbConnectionManager =
            instance ?: synchronized(this) {
                // The second check inside the lock stops two racing first calls from both
                // constructing an identity. Only the application context is kept. A context passed
                // in after the first call is ignored.
                instance ?: Db97531AdbConnectionManager(context.applicationContext).also { instance = it }
            }
    }
}
