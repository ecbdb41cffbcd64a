/*
 * Sends a tutorial with its conclusions for the family to the server on a background thread and
 * reports the result to a listener on the main thread. doInBackground serialises the tutorial,
 * posts it with CommunicationWS and returns one of three result strings, storing the error code in
 * a field on failure. onPostExecute maps the result to one callback: expired session when the code
 * is 401, the error callback for any other code, and the success callback otherwise. setListener
 * must come before execute for callbacks to be delivered.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.TutorialsVo;

import org.json.JSONObject;

/**
 * Send tutorial with end Conclusions to family to Web Service
 */
public class WsSendTutorialFamilyAsyncTask extends AsyncTask<Object, String, String> {
    private OnTutorialSentListener listenerContext;
    /**
     * Holds the code from getError and is set only when doInBackground returns an error result,
     * the only case where onPostExecute reads it.
     */
    private Integer errorCommunication;

    /**
     * Response with data result and error
     */
    public interface OnTutorialSentListener {
        void onTutorialSentListener();

        void onTutorialSentErrorListener(String errorCommunication);

        void onExpiredSession();
    }

    // RESULT
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";


    public void setListener(OnTutorialSentListener context) {
        this.listenerContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        // Requires the token String first and a TutorialsVo second; wrong types throw
        // ClassCastException.
        String token = (String) params[0];
        TutorialsVo tutorial = (TutorialsVo) params[1];


        // Parse to JSONObject
        JSONObject dataJson = null;
        try {
            // If toJSON throws, the post still goes ahead with a null dataJson.
            dataJson = tutorial.toJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Send data to URL
        CommunicationWS api = new CommunicationWS();
        api.sendDataByPost(dataJson, "https://api.tutorias.example/app/api/v1.0/profesor/tutoria/familia/conclusiones", token);

        // Communication errors are tested before service errors, so a communication failure is
        // what gets reported when both occur.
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
            if (listenerContext == null) {
                return;
            }
            // Code 401 goes to onExpiredSession; every other code is turned into a String for the
            // error callback.
            if (errorCommunication == 401) {
                listenerContext.onExpiredSession();
            } else {
                listenerContext.onTutorialSentErrorListener("" + errorCommunication);
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onTutorialSentListener();
            }
        }
    }

}
