// Stand-in for the unserved Firebase Authentication SDK (firebase-auth): only the members the app calls.
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * The user comes from the credential: a Google id token must be the one of the account that
 * GoogleSignIn last signed in (its id, email and name); a Facebook token must be the Facebook
 * SDK's current AccessToken (its user id). Any other credential gives a failed Task.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** The real SDK's Task carries an AuthResult; here it carries the signed-in user itself. */
    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = userFrom(credential);
        if (user == null) {
            return Tasks.forException(
                    new FirebaseException("The supplied auth credential is malformed or has expired."));
        }
        currentUser = user;
        return Tasks.forResult(user);
    }

    private static FirebaseUser userFrom(AuthCredential credential) {
        if (credential == null || credential.token == null) {
            return null;
        }
        if (GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
            if (account == null || !credential.token.equals(account.getIdToken())) {
                return null;
            }
            return new FirebaseUser(account.getId(), account.getEmail(), account.getDisplayName());
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || !credential.token.equals(accessToken.getToken())) {
            return null;
        }
        return new FirebaseUser(accessToken.getUserId(), null, null);
    }
}
