// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served): the signed-in user's profile.
package com.google.firebase.auth

import android.net.Uri

class FirebaseUser internal constructor(
    val uid: String,
    val displayName: String?,
    val email: String?,
    val photoUrl: Uri?,
    val isEmailVerified: Boolean
)
