// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served): the credential a provider hands to FirebaseAuth.
package com.google.firebase.auth

abstract class AuthCredential
