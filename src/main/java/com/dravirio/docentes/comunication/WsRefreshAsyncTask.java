/*
 * Refreshes the session by posting the current token, with no body, to the refresh endpoint. On
 * success it parses the returned JSON and writes the new token and profile fields into the
 * StateStorage singleton, then saves it with the context given to the constructor. Call failures
 * and parse failures both become a state string plus an error code. onPostExecute turns these into
 * onExpiredSession for 401, onRefreshErrorListener for any other code, or onRefreshListener on
 * success. The constructor context must be usable, because storage needs it.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.storage.StateStorage;

import org.json.JSONObject;

public class WsRefreshAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnRefreshListener listenerContext;

    /**
     * Used by StateStorage.getInstance and saveState in doInBackground.
     */
    private Context context;

    /**
     * Primitive int starting at 0; it is set to the server's code on failure, or to -1 when the
     * response cannot be parsed or stored.
     */
    private int errorCommunication;

    public interface OnRefreshListener {
        public void onRefreshListener();
        public void onRefreshErrorListener(Integer error);
        public void onExpiredSession();
    }

    public WsRefreshAsyncTask(Context context) {

        this.context = context;
    }

    public void setListener(OnRefreshListener listener) {
        this.listenerContext = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String state) {
        super.onPostExecute(state);
        if ((state.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION))
                || (state.equalsIgnoreCase(RESPONSE_ERROR_WS))) {
            if (listenerContext != null) {
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                }
                else {
                    listenerContext.onRefreshErrorListener(errorCommunication);
                }
            }
        }
        else if (state.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onRefreshListener();
            }
        }
    }

    @Override
    protected String doInBackground(Object... params) {

        String inputToken = (String) params[0];
        // params[1] is the account name; it is written to storage alongside the refreshed data and
        // is not sent to the server.
        String accountName = (String) params[1];

        CommunicationWS communication =  new CommunicationWS();

        communication.sendDataByPost(null,
                "https://api.school.example/app/api/v1.0/authenticate/refresh",
                inputToken);

        if (communication.isErrorCommunication()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }
        String dataServer = communication.getDataServer();
        try {
            JSONObject json =  new JSONObject(dataServer);
            // Each value is read only when isNull is false, so a missing key or a JSON null yields
            // a Java null instead of throwing; getLong and getInt can still throw on non-numeric
            // text, which the catch below handles.
            String token = json.isNull("t") ? null : json.getString("t");
            String codeNif = json.isNull("c") ? null : json.getString("c");
            Long idEmployee = json.isNull("i") ? null : json.getLong("i");
            String name = json.isNull("name") ? null : json.getString("name");
            String surname1 = json.isNull("surname1") ? null : json.getString("surname1");
            String surname2 = json.isNull("surname2") ? null : json.getString("surname2");
            // Parsed but never passed to storage, like role below.
            @SuppressWarnings("unused")
            String fullName = json.isNull("fullname") ? null : json.getString("fullname");
            Integer yearCourse = json.isNull("y") ? null : json.getInt("y");
            @SuppressWarnings("unused")
            String role = json.isNull("G") ? null : json.getString("G");

            // saveState runs once, after every setter, with the same context used to obtain the
            // instance.
            StateStorage stateStorage = StateStorage.getInstance(context);

            stateStorage.setAccountName(accountName);

            stateStorage.setToken(token);
            stateStorage.setCodeNif(codeNif);
            stateStorage.setIdEmployee(idEmployee);
            stateStorage.setName(name);
            stateStorage.setSurname1(surname1);
            stateStorage.setSurname2(surname2);
            stateStorage.setYearCourse(yearCourse);

            stateStorage.saveState(context);

        } catch (Exception e) {
            // Any failure in parsing or storing, such as malformed JSON or a non-numeric "i", is
            // reported as a server error with code -1; since -1 is not 401, it reaches
            // onRefreshErrorListener.
            e.printStackTrace();
            errorCommunication = -1;
            return RESPONSE_ERROR_WS;
        }
        return RESPONSE_OK;
    }
}
