package com.google.android.gms.auth;

import android.content.Intent;

/**
 * STAND-IN for Google Play services' auth (see GoogleAuthUtil), named by google-api-client's
 * GoogleAccountCredential: Play services are missing or out of date. Play services always
 * report available here, so it is never thrown.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
