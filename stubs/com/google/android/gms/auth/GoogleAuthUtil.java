// Stand-in for com.google.android.gms.auth.GoogleAuthUtil: gives a token only for the account
// signed in through the GoogleSignIn stand-in ("stand-in-token-" + account name).
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String TOKEN_PREFIX = "stand-in-token-";

    private GoogleAuthUtil() {
    }

    /**
     * Ignores the scope and returns the prefix plus the account name; the library fetches a real
     * OAuth access token.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || accountName == null || !accountName.equals(account.getEmail())) {
            throw new GoogleAuthException("Unknown account: " + accountName);
        }
        return TOKEN_PREFIX + accountName;
    }

    public static void clearToken(Context context, String token)
            throws GooglePlayServicesAvailabilityException, GoogleAuthException, IOException {
    }
}
