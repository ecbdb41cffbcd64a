package com.google.android.gms.auth;

/** STAND-IN for Google Play services' auth (see GoogleAuthUtil): a token could not be had. */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
