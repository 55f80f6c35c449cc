// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served): the outcome of a sign-in task.
package com.google.firebase.auth

interface AuthResult {
    val user: FirebaseUser?
}
