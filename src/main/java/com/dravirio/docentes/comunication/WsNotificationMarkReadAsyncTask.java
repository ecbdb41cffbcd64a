/*
 * Marks one notification as read by sending a GET with an empty parameter list to a path built
 * from the notification id, authorised with the session token. doInBackground returns a state
 * string and keeps the error code. onPostExecute then sends a 401 to onExpiredSession, any other
 * failure to the error callback as text, and success to the plain callback. The listener must be
 * set before execute for any of these to fire.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

public class WsNotificationMarkReadAsyncTask extends AsyncTask<String, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnNotificationMarkReadListener listenerContext;

    /**
     * Boxed Integer that stays null on success; onPostExecute reads it only on the failure
     * branches, after doInBackground has assigned it.
     */
    private Integer errorCommunication;

    public interface OnNotificationMarkReadListener {
        public void onNotificationMarkReadListener();
        public void onNotificationMarkReadErrorListener(String error);
        public void onExpiredSession();
    }

    public WsNotificationMarkReadAsyncTask(Context context) {

    }

    public void setListener(OnNotificationMarkReadListener listener) {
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
                // A 401 from either failure kind counts as an expired session, not as a generic
                // error.
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                }
                else {
                    // Concatenating with "" turns the numeric code into text, so a 500 reaches the
                    // listener as "500".
                    listenerContext.onNotificationMarkReadErrorListener("" + errorCommunication);
                }
            }
        }
        else if (state.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onNotificationMarkReadListener();
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {

        // params must hold the token and then the notification id, both as Strings.
        String inputToken = params[0];

        // The id is placed through %s, so an id of "42" gives a path ending in
        // notificaciones/42/read.
        String url = "https://api.school.example/app/api/v1.0/" + String.format("notificaciones/%s/read", params[1]);

        CommunicationWS communication =  new CommunicationWS();

        communication.sendDataByGet(new ArrayList(),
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
