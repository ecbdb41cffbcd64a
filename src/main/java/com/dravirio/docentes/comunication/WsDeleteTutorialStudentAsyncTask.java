/*
 * Removes a student's tutorial entry through an authenticated DELETE on
 * profesor/tutoria/alumno/{id} and reports the result to a listener. doInBackground builds the
 * path from the token and id, sends the request, and records the error code on failure.
 * onPostExecute runs on the UI thread and maps the marker to a callback: 401 means
 * onExpiredSession, other errors go to the error callback, and success passes nothing. If no
 * listener is set, nothing is reported.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

public class WsDeleteTutorialStudentAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnTutorialDeletedListener listenerContext;
    /**
     * Set only when CommunicationWS flags an error; read after the task returns to route 401
     * separately.
     */
    private Integer errorCommunication;

    public interface OnTutorialDeletedListener {
        void onTutorialDeletedListener();
        void onTutorialDeletedErrorListener(String error);
        void onExpiredSession();
    }

    public void setListener(OnTutorialDeletedListener listener){
        this.listenerContext = listener;
    }

    public WsDeleteTutorialStudentAsyncTask() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        //profesor/tutoria/alumno/{idTutoria}
        String response;
        // Expects two Strings, token then id; a wrong type throws ClassCastException.
        String token = (String)params[0];
        String idTutoria = (String)params[1];
        // e.g. id "9" gives profesor/tutoria/alumno/9.
        String service = String.format("profesor/tutoria/alumno/%s",idTutoria);
        String url = "https://api.teacher-portal.example/portal/api/v1.0/" + service;
        CommunicationWS communicationWS = new CommunicationWS();
        // No request body is sent, so null is passed for the parameters.
        communicationWS.sendDataByDel(null, url, token);
        // Checks transport failure first, then a server-side error; only when both are clear is
        // the removal reported as done.
        if(communicationWS.isErrorCommunication()) {
            errorCommunication = communicationWS.getError();
            response = RESPONSE_ERROR_COMMUNICATION;
        }else if(communicationWS.isErrorWS()){
            //ERROR DE LA WS
            errorCommunication = communicationWS.getError();
            response = RESPONSE_ERROR_WS;
        }else{
            //OK
            response = RESPONSE_OK;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if(listenerContext != null) {
                // 401: sesión expirada
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                } else {
                    // The error code is sent as its decimal text, e.g. 403 arrives as "403".
                    listenerContext.onTutorialDeletedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if(listenerContext != null){
                // Success carries no data, so the listener only learns that the call completed.
                listenerContext.onTutorialDeletedListener();
            }
        }
    }
}
