// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount: a device account
// of type "com.google" and the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import java.util.Set;

public class GoogleSignInAccount {

    private final String email;
    final Set<String> grantedScopes;

    GoogleSignInAccount(String email, Set<String> grantedScopes) {
        this.email = email;
        this.grantedScopes = grantedScopes;
    }

    /**
     * Never null here, even without requestEmail.
     */
    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, GoogleSignIn.ACCOUNT_TYPE);
    }
}
