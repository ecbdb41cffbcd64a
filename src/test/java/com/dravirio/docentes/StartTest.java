/*
 * Follows the sign-in life cycle against the stub backend. The first login goes through
 * startAndSignIn. LoginActivity or MainActivity is then opened again with the session left in
 * StateStorage to check the direct entry, the refresh of an old token, logout, an expired session
 * and the version check. The stub records calls as "METHOD path" strings in calls(), and exposes
 * its data and sessions so a test can change them before the app acts. The StateStorage singleton
 * is reset only by LocalBackend.before, so every getInstance within a test sees the same stored
 * session.
 */
package com.dravirio.docentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dravirio.docentes.storage.StateStorage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start as a teacher runs it: splash, sign-in, session, update check, logout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public LocalBackend local = new LocalBackend();

    @Test
    public void signInReachesMainWithTheDeviceRegisteredAndTheSessionStored() throws Exception {
        MainActivity main = Screens.startAndSignIn();

        StateStorage storage = StateStorage.getInstance(main);
        assertEquals(Screens.TEACHER, storage.getAccountName());
        // The stub records the call as method and path, so the sign-in is checked by its login
        // call.
        assertTrue(local.backend.calls().contains("POST authenticate/login"));
        // The first device in the stub data is the one sign-in registered for this app and
        // teacher.
        JSONObject device = local.backend.data().getJSONArray("devices").getJSONObject(0);
        assertEquals(501, device.getLong("idEmpleado"));
        assertEquals("APP_PROFESORES", device.getString("app"));
        // "en" is the language of Robolectric's default locale.
        assertEquals("en", device.getString("lang"));
        // The groups section is the one shown after a first sign-in, with no section visited
        // before.
        assertTrue(Screens.shown(main, R.id.id_frame_content_main) instanceof MainStudentsGroupFragment);
    }

    @Test
    public void aStoredSessionGoesStraightToMainAndAnOldTokenRefreshes() throws Exception {
        Screens.startAndSignIn();
        // Opening LoginActivity only supplies a context; the storage and token are those the
        // sign-in stored.
        StateStorage storage = StateStorage.getInstance(Screens.open(LoginActivity.class));
        String token = storage.getToken();

        // The signed-in account and the stored token lead on with no new login.
        LoginActivity login = Screens.open(LoginActivity.class);
        Screens.follow(login, MainActivity.class);
        // A count of 1 means only the sign-in of startAndSignIn posted a login; this entry made
        // none.
        assertEquals(1, count("POST authenticate/login"));

        // A token kept by an older version is refreshed first.
        storage.setOldToken(token);
        // With the current token cleared, only the old one is left for the login screen to use.
        storage.setToken(null);
        login = Screens.open(LoginActivity.class);
        Screens.follow(login, MainActivity.class);
        // One refresh call turns the old token into a new one, and the old slot is then emptied.
        assertEquals(1, count("POST authenticate/refresh"));
        assertNotNull(storage.getToken());
        assertNotEquals(token, storage.getToken());
        assertNull(storage.getOldToken());
    }

    @Test
    public void logoutClearsTheSessionAndCallsTheServer() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        String token = StateStorage.getInstance(main).getToken();

        Screens.click(main, R.id.id_text_view_navigation_left_main_logout);
        LoginActivity login = Screens.follow(main, LoginActivity.class);

        StateStorage storage = StateStorage.getInstance(login);
        assertNull(storage.getToken());
        assertNull(storage.getAccountName());
        assertTrue(local.backend.calls().contains("POST authenticate/logout"));
        // The stub no longer knows the token, so the logout call reached it with the session's
        // token.
        assertFalse(local.backend.hasSession(token));
        // With no account stored, the login screen shows its button again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.id_button_login).getVisibility());
    }

    @Test
    public void anExpiredSessionReturnsToLoginWithItsDialog() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        // Only the server side ends the session; the app still holds the token until it next
        // calls.
        local.backend.endSession(StateStorage.getInstance(main).getToken());

        // The reopened MainActivity finds the session gone and starts LoginActivity, which starts
        // the expiry dialog.
        main = Screens.open(MainActivity.class);
        LoginActivity login = Screens.follow(main, LoginActivity.class);

        Intent dialog = Screens.started(login, AlertDialogActivity.class);
        assertEquals(login.getString(R.string.login_dialog_expire_session_title), dialog.getStringExtra("ExtraNameAlertDialogTitle"));
        // The session was already ended by the server, so no logout call is made.
        assertFalse(local.backend.calls().contains("POST authenticate/logout"));
        assertNull(StateStorage.getInstance(login).getToken());
    }

    @Test
    public void aRequiredUpdateBlocksEntryAndARecommendedOneCanBeSkipped() throws Exception {
        // The stub's version object is changed in place and is served on the next version check.
        JSONObject version = local.backend.data().getJSONObject("appVersion");
        // A newer latest version alone only makes the app recommend an update.
        version.put("latest", "3.30");

        LoginActivity login = Screens.open(LoginActivity.class);
        Intent dialog = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(login.getString(R.string.check_app_dialog_recommend_update_title), dialog.getStringExtra("ExtraNameAlertDialogTitle"));
        // Cancelling the recommended update keeps the login screen open so sign-in can go on.
        shadowOf(login).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        Screens.signIn(login, Screens.TEACHER);

        // Without a token the next login screen does not lead straight on to MainActivity.
        StateStorage.getInstance(login).setToken(null);
        // Raising the minimum to the latest version makes the same check require the update.
        version.put("minimum", "3.30");
        login = Screens.open(LoginActivity.class);
        // The signed-in account is forgotten so that the version is checked.
        Screens.click(login, R.id.id_button_logout);
        dialog = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(login.getString(R.string.check_app_dialog_required_update_title), dialog.getStringExtra("ExtraNameAlertDialogTitle"));
        // Cancelling the required update closes the login screen, so entry is blocked.
        shadowOf(login).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
    }

    /**
     * Counts exact matches among the recorded calls; contains could not tell one login from two.
     */
    private int count(String call) {
        int count = 0;
        for (String made : local.backend.calls()) {
            if (made.equals(call)) {
                count++;
            }
        }
        return count;
    }
}
