/*
 * Records a student's absence over a date range for the PEC path. It puts the student id, title,
 * reason and from/to values into a JSON object and posts it with the session token. doInBackground
 * reports a state string and keeps the error code. onPostExecute routes 401 to onExpiredSession,
 * other codes to onAbsenceSentErrorListener as text, and success to onAbsenceSentListener. Set the
 * listener before execute.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import org.json.JSONObject;

public class WsSendAbsenceByPecAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnAbsenceSentListener listenerContext;

    /**
     * Boxed code, null until a failure assigns it; only the failure branch reads it.
     */
    private Integer errorCommunication;

    public interface OnAbsenceSentListener {
        public void onAbsenceSentListener();
        public void onAbsenceSentErrorListener(String error);
        public void onExpiredSession();
    }

    public WsSendAbsenceByPecAsyncTask() {

    }

    public void setListener(OnAbsenceSentListener listener) {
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
                // A 401 from either failure kind is treated as an expired session.
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                }
                else {
                    // The code is delivered as text, for example "500".
                    listenerContext.onAbsenceSentErrorListener("" + errorCommunication);
                }
            }
        }
        else if (state.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onAbsenceSentListener();
            }
        }
    }

    @Override
    protected String doInBackground(Object... params) {

        // params order: token, student id (Long), title, reason, then from and to (both Long); a
        // value of another type makes its cast throw.
        String inputToken = (String) params[0];
        Long inputIdAlumno = (Long) params[1];
        String inputTitulo = (String) params[2];
        String inputMotivo = (String) params[3];
        Long inputFxFrom = (Long) params[4];
        Long inputFxTo = (Long) params[5];

        // JSONObject.put with a null value removes the key, so a null title leaves "titulo" out of
        // the body instead of sending null.
        JSONObject json = new JSONObject();
        try {
            json.put("idAlumno", inputIdAlumno);
            json.put("titulo", inputTitulo);
            json.put("motivo", inputMotivo);
            json.put("fxFrom", inputFxFrom);
            json.put("fxTo", inputFxTo);
        } catch (Exception e) {
            // On any exception the partly built object is dropped, and the post below still goes
            // out with a null body.
            e.printStackTrace();
            json = null;
        }

        CommunicationWS communication =  new CommunicationWS();

        // The date values are sent exactly as the caller passed them, with no conversion here.
        communication.sendDataByPost(json,
                "https://api.school.example/app/api/v1.0/profesor/pec/ausenciaByDates",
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
