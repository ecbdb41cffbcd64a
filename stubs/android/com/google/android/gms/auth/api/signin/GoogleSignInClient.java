package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * STAND-IN for Google Play services' sign-in (see GoogleSignIn): starts the sign-in and signs out.
 */
public class GoogleSignInClient {

    /** The action of the sign-in screen; whoever plays the person answers it. */
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    /**
     * The sign-in screen's intent. Its result carries the chosen account's email under
     * AccountManager.KEY_ACCOUNT_NAME; GoogleSignIn.getSignedInAccountFromIntent reads it.
     */
    public Intent getSignInIntent() {
        GoogleSignIn.requestedOptions = options;
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public Task<Void> signOut() {
        GoogleSignIn.forget(context);
        return Tasks.forResult(null);
    }
}
