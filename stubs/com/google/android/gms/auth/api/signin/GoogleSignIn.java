// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn: signed out until the result
// of the sign-in intent names an account of the device (extra AccountManager.KEY_ACCOUNT_NAME,
// with the sign-in intent's EXTRA_SCOPES); that account is then kept in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";
    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.SCOPES";
    static final String ACCOUNT_TYPE = "com.google";
    private static final String PREFS = "com.google.android.gms.signin.standin";
    private static final String KEY_NAME = "accountName";
    private static final String KEY_SCOPES = "scopes";

    private GoogleSignIn() {
    }

    /**
     * The activity is ignored; the client keeps only the options.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String name = prefs.getString(KEY_NAME, null);
        if (name == null) {
            return null;
        }
        return new GoogleSignInAccount(name, new HashSet<>(prefs.getStringSet(KEY_SCOPES, new HashSet<String>())));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Context context = ActivityThread.currentApplication();
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        // A missing name or application context fails with SIGN_IN_REQUIRED rather than a real
        // sign-in status.
        if (name == null || context == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        boolean onDevice = false;
        for (Account a : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            onDevice |= a.name.equals(name);
        }
        if (!onDevice) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        // Whatever scopes the result lists are stored as granted, without checking them against
        // the request.
        Set<String> scopes = new HashSet<>();
        ArrayList<String> requested = data.getStringArrayListExtra(EXTRA_SCOPES);
        if (requested != null) {
            scopes.addAll(requested);
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_NAME, name).putStringSet(KEY_SCOPES, scopes).commit();
        return Tasks.forResult(new GoogleSignInAccount(name, scopes));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        for (Scope scope : scopes) {
            if (!account.grantedScopes.contains(scope.getScopeUri())) {
                return false;
            }
        }
        return true;
    }
}
