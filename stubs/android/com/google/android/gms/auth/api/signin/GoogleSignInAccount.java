package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import java.util.Set;

/**
 * STAND-IN for Google Play services' sign-in (see GoogleSignIn): the signed-in Google account.
 */
public class GoogleSignInAccount {

    private final String email;
    private final String idToken;
    final Set<String> scopes;

    GoogleSignInAccount(String email, String idToken, Set<String> scopes) {
        this.email = email;
        this.idToken = idToken;
        this.scopes = scopes;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    /**
     * Always builds an Account; Play services gives null without an email.
     */
    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
