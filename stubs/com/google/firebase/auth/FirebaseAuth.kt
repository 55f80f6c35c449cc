// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served). Signing in with a
// Google credential reads the user from the claims of its id token (a JWT: sub, name, email,
// picture, email_verified); the token's signature is not checked here.
package com.google.firebase.auth

import android.net.Uri
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val user = try {
            userFrom(credential)
        } catch (e: Exception) {
            return Tasks.forException(IllegalArgumentException("The supplied auth credential is malformed.", e))
        }
        currentUser = user
        return Tasks.forResult(object : AuthResult {
            override val user: FirebaseUser? = user
        })
    }

    private fun userFrom(credential: AuthCredential): FirebaseUser {
        require(credential is GoogleAuthProvider.GoogleAuthCredential) { "Unsupported credential" }
        val idToken = requireNotNull(credential.idToken) { "No id token" }
        val parts = idToken.split(".")
        require(parts.size == 3) { "Not a JWT" }
        val claims = JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), Charsets.UTF_8))
        val uid = claims.getString("sub")
        return FirebaseUser(
            uid,
            claims.optString("name").ifEmpty { null },
            claims.optString("email").ifEmpty { null },
            claims.optString("picture").ifEmpty { null }?.let { Uri.parse(it) },
            claims.optBoolean("email_verified", false)
        )
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
