// Stand-in for the Google account behind Credential Manager (a sign-in service), at androidx.credentials' own
// pre-Android-14 provider hook (a service whose meta-data names a CredentialProvider), registered by the host (Host).
// It offers the account that the setting jugglepal.google.account names (an email; jugglepal.google.name gives its
// display name) as a Google ID token credential for the requested server client id; with no account set it answers
// with the library's own NoCredentialException. The ID token is an unsigned JWT carrying sub, email, name and aud.
// ShadowIdentity stands for the same account's OAuth authorization (Identity's AuthorizationClient): it grants the
// requested scopes to that account with a new access token, and fails with SIGN_IN_REQUIRED when no account is set.
package com.db97531.jugglepal.host

import android.app.Activity
import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.lang.reflect.Proxy
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.Executor
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Both classes read the account settings from system properties on every request, so a test can
 * set, change or clear the account between calls without rebuilding either one.
 */
class GoogleAccountProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val email = System.getProperty("jugglepal.google.account").orEmpty().trim()
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        executor.execute {
            if (email.isBlank() || option == null) {
                callback.onError(NoCredentialException("No credentials available"))
                return@execute
            }
            val name = System.getProperty("jugglepal.google.name") ?: email.substringBefore('@')
            val sub = MessageDigest.getInstance("SHA-256").digest(email.lowercase().toByteArray())
                .joinToString("") { "%02x".format(it) }.take(21)
            val now = System.currentTimeMillis() / 1000
            // The option's nonce is ignored, so this token never has a nonce claim, whereas a real
            // Google ID token carries the nonce that the request asked for.
            val claims = JSONObject()
                .put("iss", "https://accounts.google.com").put("aud", option.serverClientId)
                .put("sub", sub).put("email", email).put("email_verified", true).put("name", name)
                .put("iat", now).put("exp", now + 3600)
            val token = listOf(JSONObject().put("alg", "none").put("typ", "JWT"), claims).joinToString(".", postfix = ".") {
                Base64.encodeToString(it.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            }
            val credential = GoogleIdTokenCredential.Builder().setId(email).setIdToken(token).setDisplayName(name).build()
            callback.onResult(
                GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, credential.data))
            )
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Creating credentials is not offered")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }
}

@Implements(Identity::class)
class ShadowIdentity {
    companion object {
        @JvmStatic @Implementation
        fun getAuthorizationClient(activity: Activity): AuthorizationClient = authorizationClient()

        @JvmStatic @Implementation
        fun getAuthorizationClient(context: Context): AuthorizationClient = authorizationClient()

        /**
         * Only authorize is served here; any other AuthorizationClient method throws
         * UnsupportedOperationException, unlike Play services.
         */
        private fun authorizationClient(): AuthorizationClient = Proxy.newProxyInstance(
            AuthorizationClient::class.java.classLoader, arrayOf(AuthorizationClient::class.java)
        ) { _, method, args ->
            if (method.name != "authorize") throw UnsupportedOperationException(method.name)
            authorize(args[0] as AuthorizationRequest)
        } as AuthorizationClient

        private fun authorize(request: AuthorizationRequest): Task<AuthorizationResult> {
            val email = System.getProperty("jugglepal.google.account").orEmpty().trim()
            if (email.isBlank()) return Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))
            val scopes = request.requestedScopes.map { it.scopeUri }
            // No PendingIntent is ever returned, so the scopes are granted at once, without the
            // consent step that Play services may ask the app to launch first.
            return Tasks.forResult(AuthorizationResult(null, UUID.randomUUID().toString(), null, scopes, null, null))
        }
    }
}
