/*
 * Posts a teacher's tutorial timetable to the server on a background thread and reports the
 * outcome to a listener on the main thread. doInBackground turns the list into a JSON array, sends
 * it with CommunicationWS and returns one of three result strings, saving the error code in a
 * field when the send fails. onPostExecute then maps that string and code to exactly one listener
 * callback: code 201 goes to the overlap callback, 401 to the expired-session callback, any other
 * failure to the error callback. setListener must be called before execute for any callback to
 * fire.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.TutorialsVo;

import java.util.List;

import org.json.JSONArray;

/**
 * Send list timetable tutorial to Web Service
 */
public class WsSendTimetableTutorialsAsyncTask extends AsyncTask<Object, String, String> {
    private OnTimetableTutorialsSentListener listenerContext;
    /**
     * Set only on the two error paths of doInBackground, so onPostExecute reads it only when it
     * holds the code from getError.
     */
    private Integer errorCommunication;

    /**
     * Response with data result and error
     */
    public interface OnTimetableTutorialsSentListener {
        void onTimetableTutorialsSentListener();

        void onTimetableTutorialsSentWithOverlapListener();

        void onTimetableTutorialsSentErrorListener(String errorCommunication);

        void onExpiredSession();
    }

    // RESULT
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";


    public void setListener(OnTimetableTutorialsSentListener context) {
        this.listenerContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        // Expects params[0] to be the session token and params[1] a List of TutorialsVo; other
        // types make the casts throw ClassCastException.
        String token = (String) params[0];
        List<TutorialsVo> tutorials = (List<TutorialsVo>) params[1];

        // Parse to JsonArray
        JSONArray dataJson = null;
        try {
            // If the conversion throws, dataJson stays null and the post below is still attempted
            // with a null payload.
            dataJson = TutorialsVo.toJsonArrayTimetable(tutorials);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Send data to URL
        CommunicationWS api = new CommunicationWS();
        api.sendDataByPost(dataJson, "https://api.tutorias.example/app/api/v1.0/profesor/tutoria/conf", token);

        // Communication errors are checked before service errors, so if both are flagged the
        // communication result wins.
        if (api.isErrorCommunication()) {
            errorCommunication = api.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }

        if (api.isErrorWS()) {
            errorCommunication = api.getError();
            return RESPONSE_ERROR_WS;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            // Codes other than 201 and 401, for example 500, reach the error callback as the
            // string "500".
            if (errorCommunication == 201) {
                if (listenerContext != null) {
                    listenerContext.onTimetableTutorialsSentWithOverlapListener();
                }
            } else if (errorCommunication == 401) {
                if (listenerContext != null) {
                    listenerContext.onExpiredSession();
                }
            } else {
                if (listenerContext != null) {
                    listenerContext.onTimetableTutorialsSentErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onTimetableTutorialsSentListener();
            }
        }
    }

}
