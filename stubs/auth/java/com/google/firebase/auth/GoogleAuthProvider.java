// Stand-in for the unserved Firebase Authentication SDK (firebase-auth): only the members the app calls.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    /** Only the id token is used: FirebaseAuth matches it with the signed-in Google account. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken);
    }
}
