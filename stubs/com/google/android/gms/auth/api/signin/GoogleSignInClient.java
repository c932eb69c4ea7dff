// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient: its sign-in intent
// (action GoogleSignIn.ACTION_SIGN_IN) carries the requested scopes.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.util.ArrayList;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The library's intent opens its own sign-in activity.
     */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, new ArrayList<>(options.scopes));
    }
}
