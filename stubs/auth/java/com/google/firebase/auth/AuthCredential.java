// Stand-in for the unserved Firebase Authentication SDK (firebase-auth): only the members the app calls.
package com.google.firebase.auth;

/** A provider id and the token handed to its getCredential. */
public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
