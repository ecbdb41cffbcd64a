/*
 * Logs the user out on a background thread by posting the session token, with no request body, to
 * the logout endpoint through CommunicationWS. doInBackground turns the outcome into one of three
 * state strings and records any error code in errorCommunication. onPostExecute then runs on the
 * UI thread, reads both values and picks the listener callback. Call setListener before execute,
 * or the result is not delivered to anyone.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

public class WsLogoutAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    /**
     * Stays null until setListener is called; every callback below is guarded, so results are
     * ignored while it is null.
     */
    private OnLogoutListener listenerContext;

    private int errorCommunication;

    public interface OnLogoutListener {
        public void onLogoutListener();
        public void onLogoutErrorListener(Integer error);
    }

    public WsLogoutAsyncTask(Context context) {

    }

    public void setListener(OnLogoutListener listener) {
        this.listenerContext = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String state) {
        super.onPostExecute(state);
        // Both failure kinds reach the same error callback with the code captured in
        // doInBackground; there is no 401 check here, so an expired session arrives as an ordinary
        // error code.
        if ((state.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION))
                || (state.equalsIgnoreCase(RESPONSE_ERROR_WS))) {
            if (listenerContext != null) {
                listenerContext.onLogoutErrorListener(errorCommunication);
            }
        }
        else if (state.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onLogoutListener();
            }
        }
    }

    @Override
    protected String doInBackground(Object... params) {

        // params[0] must be the token as a String, or the cast throws on the background thread.
        String inputToken = (String) params[0];

        CommunicationWS communication =  new CommunicationWS();

        communication.sendDataByPost(null,
                "https://api.school.example/app/api/v1.0/authenticate/logout",
                inputToken);

        // Transport failure is tested before a server-side error, so when both flags are set the
        // communication state is the one reported.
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
