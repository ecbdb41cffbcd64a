/*
 * Sends one student's new absence state for a center. The center id goes in the URL path, and the
 * student id, state and absence value go in a JSON body posted with the session token.
 * doInBackground returns a state string and records the error code. onPostExecute turns these into
 * onExpiredSession for 401, a text error callback for other codes, or the success callback.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Updates one student's absence state. params in order: token, idCenter (Long), idAlumno (Long),
 * estado (String) and fxAusencia (Long).
 */
public class WsSendAbsenceStateAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnAbsenceStateSentListener listenerContext;

    /**
     * Boxed code, null on success; read only after a failure has set it.
     */
    private Integer errorCommunication;

    public interface OnAbsenceStateSentListener {
        public void onAbsenceStateSentListener();
        public void onAbsenceStateSentErrorListener(String error);
        public void onExpiredSession();
    }

    public WsSendAbsenceStateAsyncTask() {

    }

    public void setListener(OnAbsenceStateSentListener listener) {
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
                // A 401 from either the transport or the server check is reported as an expired
                // session.
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                }
                else {
                    // Prefixing "" turns the code into text, so 409 is delivered as "409".
                    listenerContext.onAbsenceStateSentErrorListener("" + errorCommunication);
                }
            }
        }
        else if (state.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onAbsenceStateSentListener();
            }
        }
    }

    @Override
    protected String doInBackground(Object... params) {

        // Each cast throws if its param is not of the type the class comment lists.
        String inputToken = (String) params[0];
        Long inputIdCenter = (Long) params[1];
        Long inputIdAlumno = (Long) params[2];
        String inputState = (String) params[3];
        Long inputFxAusencia = (Long) params[4];

        // The center id goes into the path through %s, so 7 gives
        // ".../profesor/7/updateEstadoAusenciaAlumno". A null id would put "null" in the path.
        String url = "https://api.school.example/app/api/v1.0/" + String.format("profesor/%s/updateEstadoAusenciaAlumno", inputIdCenter);

        // put removes a key whose value is null, so a null estado omits that field from the body.
        JSONObject json = new JSONObject();
        try {
            json.put("idAlumno", inputIdAlumno);
            json.put("estado", inputState);
            json.put("fxAusencia", inputFxAusencia);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed build discards the object; the post below is still sent, with a null body.
            json = null;
        }

        CommunicationWS communication =  new CommunicationWS();

        // The URL built above carries the center id, while the body identifies the student.
        communication.sendDataByPost(json,
                url,
                inputToken);

        if (communication.isErrorCommunication()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }
        return RESPONSE_OK;
    }
}
