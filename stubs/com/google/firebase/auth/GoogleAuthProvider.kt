// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served): Google's credential carries the sign-in id token.
package com.google.firebase.auth

class GoogleAuthProvider private constructor() {

    class GoogleAuthCredential internal constructor(val idToken: String?, val accessToken: String?) : AuthCredential()

    companion object {
        @JvmStatic
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
            GoogleAuthCredential(idToken, accessToken)
    }
}
