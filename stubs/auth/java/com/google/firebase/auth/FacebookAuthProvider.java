// Stand-in for the unserved Firebase Authentication SDK (firebase-auth): only the members the app calls.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    /** FirebaseAuth matches the token with the Facebook SDK's current AccessToken. */
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
