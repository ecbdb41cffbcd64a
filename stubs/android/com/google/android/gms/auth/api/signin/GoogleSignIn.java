package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.UUID;

/**
 * STAND-IN for Google Play services' sign-in, which signs in only through Play services on a
 * device and can't be had here. The sign-in screen's result, given by whoever plays the person,
 * carries the account's email; getSignedInAccountFromIntent makes it the signed-in account, with
 * the scopes the app requested and an ID token, and keeps it in the app's preferences, as Play
 * services keeps it on a device. getLastSignedInAccount returns it; signOut forgets it; a result
 * without an email is an ApiException. Only the members this app calls.
 */
public final class GoogleSignIn {

    private static final String PREFERENCES = "com.google.android.gms.signin.standin";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ID_TOKEN = "idToken";
    private static final String KEY_SCOPES = "scopes";

    /** The options of the last sign-in started, and the app it runs in. */
    static GoogleSignInOptions requestedOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = preferences(context);
        String email = preferences.getString(KEY_EMAIL, null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, preferences.getString(KEY_ID_TOKEN, null),
                new HashSet<>(preferences.getStringSet(KEY_SCOPES, new HashSet<String>())));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, UUID.randomUUID().toString(), new HashSet<String>());
        keep(account, requestedOptions.scopes.toArray(new Scope[0]));
        return Tasks.forResult(account);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        for (Scope scope : scopes) {
            if (!account.scopes.contains(scope.getScopeUri())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Consent to more scopes: the person grants them in the screen whose result comes back with
     * the request code.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        keep(account, scopes);
        activity.startActivityForResult(new Intent(GoogleSignInClient.ACTION_SIGN_IN)
                .setPackage("com.google.android.gms")
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.getEmail()), requestCode);
    }

    /** Keeps the account as the signed-in one, with these scopes granted too. */
    private static void keep(GoogleSignInAccount account, Scope... scopes) {
        for (Scope scope : scopes) {
            account.scopes.add(scope.getScopeUri());
        }
        preferences(appContext).edit()
                .putString(KEY_EMAIL, account.getEmail())
                .putString(KEY_ID_TOKEN, account.getIdToken())
                .putStringSet(KEY_SCOPES, account.scopes)
                .apply();
    }

    static void forget(Context context) {
        preferences(context).edit().clear().apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
