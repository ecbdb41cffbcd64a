/*
 * Tests that run the app's session and start-up tasks (login, token refresh, current and history
 * years, centers) against a local backend under Robolectric. Each test starts a task, calls
 * LocalBackend.idle() so its work and callbacks finish, then checks the strings its listener
 * appended to the events list and what StateStorage now holds. Every test but the unknown-token
 * one signs in first through login(), because the token it stores is what the later tasks send.
 */
package com.dravirio.docentes.comunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dravirio.docentes.LocalBackend;
import com.dravirio.docentes.models.CentersVo;
import com.dravirio.docentes.storage.StateStorage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The session and start-up tasks against the local backend, as the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class SessionTasksTest {

    /**
     * Account the local backend accepts; the tests expect it to yield employee id 501, name
     * "Lucía" and course year 2026.
     */
    static final String TEACHER = "lucia.martin@colegio.example";

    @Rule
    public LocalBackend local = new LocalBackend();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each listener callback appends one string here, so tests can check both the outcome and the
     * order, e.g. "[login, year 2026]"; JUnit builds a new instance per test, so the list starts
     * empty.
     */
    private final List<String> events = new ArrayList<>();

    /** Signs in through WsLoginAsyncTask and returns the stored session token. */
    static String login(Context context, String email, List<String> events) {
        WsLoginAsyncTask task = new WsLoginAsyncTask(context);
        task.setListener(new WsLoginAsyncTask.OnLoginListener() {
            @Override
            public void onLoginListener() {
                events.add("login");
            }

            @Override
            public void onLoginErrorListener(Integer errorWS) {
                events.add("error " + errorWS);
            }
        });
        task.execute(email, "id-token");
        // Without idle() the task may not have finished, and storage would not yet hold the new
        // session.
        LocalBackend.idle();
        // The token is read from storage whatever the outcome, so after a failed login it is
        // whatever was stored before.
        return StateStorage.getInstance(context).getToken();
    }

    @Test
    public void loginStoresTheSessionAndAWrongEmailFails() {
        String token = login(context, TEACHER, events);

        StateStorage storage = StateStorage.getInstance(context);
        assertEquals("login", events.get(0));
        assertNotNull(token);
        assertEquals(TEACHER, storage.getAccountName());
        assertEquals(Long.valueOf(501), storage.getIdEmployee());
        assertEquals("Lucía", storage.getName());
        assertEquals(Integer.valueOf(2026), storage.getYearCourse());

        // The return value is ignored; only the listener's error event is checked.
        login(context, "nadie@colegio.example", events);
        // Index 1 because the first sign-in put "login" at index 0; an unknown email is answered
        // with error code 403.
        assertEquals("error 403", events.get(1));
    }

    @Test
    public void refreshWithTheOldTokenGivesANewOne() {
        String oldToken = login(context, TEACHER, events);

        WsRefreshAsyncTask refresh = new WsRefreshAsyncTask(context);
        refresh.setListener(new WsRefreshAsyncTask.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                events.add("refresh");
            }

            @Override
            public void onRefreshErrorListener(Integer error) {
                events.add("error " + error);
            }

            @Override
            public void onExpiredSession() {
                events.add("expired");
            }
        });
        refresh.execute(oldToken, TEACHER);
        LocalBackend.idle();

        String newToken = StateStorage.getInstance(context).getToken();
        assertEquals("refresh", events.get(1));
        // 0 from getError() means the request succeeded, so only the new token still opens a
        // session.
        assertNotEquals(oldToken, newToken);
        // The old token is no longer a session.
        assertEquals(401, callCurrentYear(oldToken));
        assertEquals(0, callCurrentYear(newToken));
    }

    @Test
    public void anUnknownTokenEndsInExpiredSession() {
        WsLoadCurrentYearAsyncTask task = new WsLoadCurrentYearAsyncTask(context);
        task.setListener(yearListener());
        // A token that was never issued must end in onExpiredSession alone, with no error
        // callback.
        task.execute("unknown-token");
        LocalBackend.idle();

        assertEquals("[expired]", events.toString());
    }

    @Test
    public void currentAndHistoryYearsAreLoadedAndStored() {
        String token = login(context, TEACHER, events);

        WsLoadCurrentYearAsyncTask current = new WsLoadCurrentYearAsyncTask(context);
        current.setListener(yearListener());
        // Not idled here: both tasks run during the single idle() below, and only the current year
        // adds an event.
        current.execute(token);

        // A one-element array lets the anonymous listener hand the map back; creating a generic
        // array this way compiles only with an unchecked warning.
        final Map<String, String>[] years = new Map[1];
        WsLoadHistoryYearsAsyncTask history = new WsLoadHistoryYearsAsyncTask(context);
        history.setListener(new WsLoadHistoryYearsAsyncTask.OnYearsLoadedListener() {
            @Override
            public void onYearsLoadedListener(Map<String, String> historyYears) {
                years[0] = historyYears;
            }

            @Override
            public void onYearsLoadedErrorListener(String code) {
                events.add("error " + code);
            }

            @Override
            public void onExpiredSession() {
                events.add("expired");
            }
        });
        history.execute(token);
        LocalBackend.idle();

        StateStorage storage = StateStorage.getInstance(context);
        assertEquals("[login, year 2026]", events.toString());
        assertEquals("2026", storage.getCurrentYear());
        assertEquals("2025-2026", years[0].get("2025"));
        assertEquals(2, storage.getHistoryYear().length());
    }

    @Test
    public void theStoredCenterIsKeptWhenStillListedElseTheFirst() throws Exception {
        String token = login(context, TEACHER, events);
        StateStorage storage = StateStorage.getInstance(context);

        // Center 2 is in the backend's list of two, so it stays selected after loading.
        storage.setCenterSelected(new JSONObject().put("idCentro", 2).put("nombre", "Colegio Dravirio Sur"));
        loadCenters(token);
        assertEquals(Long.valueOf(2), CentersVo.fromJson(storage.getCenterSelected()).getIdCenter());
        assertEquals(2, storage.getCentersList().length());

        // Center 9 is not listed, so loading replaces the selection with the first listed center,
        // id 1.
        storage.setCenterSelected(new JSONObject().put("idCentro", 9).put("nombre", "Cerrado"));
        loadCenters(token);
        assertEquals(Long.valueOf(1), CentersVo.fromJson(storage.getCenterSelected()).getIdCenter());
    }

    private void loadCenters(String token) {
        WsLoadCentersByEmployedAsyncTask task = new WsLoadCentersByEmployedAsyncTask(context);
        task.setListener(new WsLoadCentersByEmployedAsyncTask.OnCentersLoadedListener() {
            @Override
            public void onCentersLoadedListener(List<CentersVo> centersVoList) {
                events.add("centers " + centersVoList.size());
            }

            @Override
            public void onCentersLoadedErrorListener(String errorMessage) {
                events.add("error " + errorMessage);
            }

            @Override
            public void onExpiredSession() {
                events.add("expired");
            }
        });
        task.execute(token);
        LocalBackend.idle();
        // Passing the whole events list as the message shows which error or expired event came
        // instead of "centers 2".
        assertTrue(events.toString(), events.get(events.size() - 1).equals("centers 2"));
    }

    private int callCurrentYear(String token) {
        CommunicationWS communication = new CommunicationWS();
        // Calls the endpoint directly with no parameters, so the status belongs to the token
        // alone.
        communication.sendDataByGet(new ArrayList<DataWS>(), "https://api.backend.example/app/api/v1.0/settings/year/current", token);
        // Fails with the message "no connection" when no response arrived, so that case is not
        // mistaken for an error code.
        assertNull(communication.isErrorCommunication() ? "no connection" : null);
        return communication.getError();
    }

    /**
     * Shared by the tests that load the current year; it records the year, an error or an expired
     * session in events.
     */
    private WsLoadCurrentYearAsyncTask.OnYearLoadedListener yearListener() {
        return new WsLoadCurrentYearAsyncTask.OnYearLoadedListener() {
            @Override
            public void onYearLoadedListener(String currentYear) {
                events.add("year " + currentYear);
            }

            @Override
            public void onYearLoadedErrorListener(String error) {
                events.add("error " + error);
            }

            @Override
            public void onExpiredSession() {
                events.add("expired");
            }
        };
    }
}
