/*
 * Submits a tutorial request by serialising a TutorialsVo to JSON and posting it with the session
 * token. The last path segment is a true/false flag taken from an optional third parameter.
 * doInBackground reports a state string and keeps the error code. onPostExecute maps these to
 * onExpiredSession for 401, a text error callback for other codes, or the success callback.
 * Register the listener before execute.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.TutorialsVo;

import org.json.JSONObject;

public class WsRequestTutorialAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnTutorialRequestedListener listenerContext;

    /**
     * Boxed and null until a failure assigns it; it is read only on the failure branch.
     */
    private Integer errorCommunication;

    public interface OnTutorialRequestedListener {
        public void onTutorialRequestedListener();
        public void onTutorialRequestedErrorListener(String error);
        public void onExpiredSession();
    }

    public WsRequestTutorialAsyncTask() {

    }

    public void setListener(OnTutorialRequestedListener listener) {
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
                // Any 401, whether from the transport check or the server check, is treated as an
                // expired session.
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                }
                else {
                    // The code is turned into a String, so 404 arrives as "404".
                    listenerContext.onTutorialRequestedErrorListener("" + errorCommunication);
                }
            }
        }
        else if (state.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onTutorialRequestedListener();
            }
        }
    }

    @Override
    protected String doInBackground(Object... params) {

        String inputToken = (String) params[0];
        // params[1] must be a TutorialsVo, or the cast throws before any request is made.
        TutorialsVo inputTutorial = (TutorialsVo) params[1];
        // The third parameter is optional: with two params isAlumno defaults to true, and with
        // three, params[2] must be a non-null Boolean.
        boolean isAlumno = params.length == 3 ? (Boolean) params[2] : true;

        // The flag is written as "true" or "false", so the two-parameter default gives a path
        // ending in solicitud/true.
        String url = "https://api.school.example/app/api/v1.0/" + String.format("profesor/tutoria/solicitud/%s", (isAlumno)?Boolean.TRUE.toString():Boolean.FALSE.toString());

        // Left null if toJSON throws; the request is still posted with a null body.
        JSONObject jsonTutorial = null;
        try {
            jsonTutorial = inputTutorial.toJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }

        CommunicationWS communication =  new CommunicationWS();

        communication.sendDataByPost(jsonTutorial,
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
