/*
 * Sends a tutorial suggestion to the server on a background thread and passes the tutorial
 * returned by the server to a listener on the main thread. doInBackground serialises the
 * TutorialSuggestionVo, posts it through CommunicationWS and, when no error is flagged, parses the
 * reply as a TutorialsVo into a field. onPostExecute calls the expired-session callback for error
 * code 401, the error callback for other codes, or the success callback with the parsed tutorial.
 * The request and the reply use different model types.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.TutorialSuggestionVo;
import com.dravirio.docentes.models.TutorialsVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send tutorial suggestion to student to Web Service
 */
public class WsSendTutorialSuggestionAsyncTask extends AsyncTask<Object, String, String> {
    private OnTutorialSentListener listenerContext;
    private Integer errorCommunication;
    /**
     * Holds the tutorial parsed from the reply; null if the task failed or the reply could not be
     * parsed.
     */
    private TutorialsVo tutorialsResultVo;

    /**
     * Response with data result and error
     */
    public interface OnTutorialSentListener {
        void onTutorialSentListener(TutorialsVo tutorials);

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
        String token = (String) params[0];
        // Unlike the other payloads this one must be a TutorialSuggestionVo, with the token in
        // params[0]; wrong types throw ClassCastException.
        TutorialSuggestionVo tutorial = (TutorialSuggestionVo) params[1];


        // Parse to JSONObject
        JSONObject dataJson = null;
        try {
            // If serialisation throws, dataJson stays null and the post is still made.
            dataJson = tutorial.toJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Send data to URL
        CommunicationWS api = new CommunicationWS();
        api.sendDataByPost(dataJson, "https://api.tutorias.example/app/api/v1.0/profesor/tutoria/alumno/temas", token);

        // Checked before the service error, so it takes precedence when both are set.
        if (api.isErrorCommunication()) {
            errorCommunication = api.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }

        if (api.isErrorWS()) {
            errorCommunication = api.getError();
            return RESPONSE_ERROR_WS;
        }

        String result = api.getDataServer();
        try {
            // A parse failure sets the field to null but still returns RESPONSE_OK, so the
            // listener must handle a null tutorial.
            tutorialsResultVo = TutorialsVo.fromJson(new JSONObject(result));
        } catch (JSONException e) {
            tutorialsResultVo = null;
            e.printStackTrace();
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
            if (errorCommunication == 401) {
                listenerContext.onExpiredSession();
            } else {
                listenerContext.onTutorialSentErrorListener("" + errorCommunication);
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onTutorialSentListener(tutorialsResultVo);
            }
        }
    }

}
