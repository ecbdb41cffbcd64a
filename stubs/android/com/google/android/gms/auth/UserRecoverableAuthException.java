package com.google.android.gms.auth;

import android.content.Intent;

/**
 * STAND-IN for Google Play services' auth (see GoogleAuthUtil): a token needs the person's
 * consent, given in the screen of getIntent().
 */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
