package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * STAND-IN for Google Play services' auth, which issues OAuth tokens only through Play services
 * on a device: the access token of the account signed in through the GoogleSignIn stand-in, as
 * google-api-client's GoogleAccountCredential asks for it. The Gmail replacement of stubs/server
 * reads the account from it.
 */
public final class GoogleAuthUtil {

    /** What every token of this stand-in starts with; the account's email follows. */
    public static final String TOKEN_PREFIX = "standin-access-token:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws java.io.IOException, UserRecoverableAuthException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getEmail().equals(accountName)) {
            throw new GoogleAuthException("Account not signed in: " + accountName);
        }
        return TOKEN_PREFIX + accountName;
    }

    /** Tokens are not cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token) {
    }
}
