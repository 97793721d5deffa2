// Stand-in for Firebase Auth (a sign-in service, not served here). signInWithCredential with a Google ID token
// credential signs in the account that the token's claims name (sub, email, name, picture); signOut clears it. The
// user is kept in the app's SharedPreferences, as the real SDK keeps it across restarts.
package com.google.firebase.auth

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONObject

open class AuthCredential internal constructor(internal val idToken: String)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken.orEmpty())
}

class FirebaseUser internal constructor(
    val uid: String,
    val email: String?,
    val displayName: String?,
    val photoUrl: Uri?,
)

class AuthResult internal constructor()

class FirebaseAuth private constructor(app: FirebaseApp) {
    private val prefs = app.context.getSharedPreferences("firebase_auth_standin", Context.MODE_PRIVATE)

    val currentUser: FirebaseUser?
        get() {
            val uid = prefs.getString("uid", null) ?: return null
            return FirebaseUser(
                uid,
                prefs.getString("email", null),
                prefs.getString("name", null),
                prefs.getString("picture", null)?.let(Uri::parse),
            )
        }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val claims = runCatching {
            val payload = credential.idToken.split('.')[1]
            JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        }.getOrNull()
        val uid = claims?.optString("sub").orEmpty()
        if (uid.isBlank()) {
            return Tasks.forException(IllegalArgumentException("The supplied auth credential is malformed or has expired."))
        }
        prefs.edit()
            .putString("uid", uid)
            .putString("email", claims!!.optString("email").ifBlank { null })
            .putString("name", claims.optString("name").ifBlank { null })
            .putString("picture", claims.optString("picture").ifBlank { null })
            .commit()
        return Tasks.forResult(AuthResult())
    }

    fun signOut() {
        prefs.edit().clear().commit()
    }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseAuth =
            FirebaseApp.getInstance().service(FirebaseAuth::class.java) { FirebaseAuth(it) }
    }
}
