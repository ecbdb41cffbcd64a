/*
 * Requests the trimActual resource for one family and student with the session token, parses the
 * JSON array reply into TutorialsVo objects off the main thread, and reports on the main thread.
 * doInBackground returns a status token and stores either the list or the failure code in fields;
 * onPostExecute reads the field matching the token and calls one listener method, or none when no
 * listener is set.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.TutorialsVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the current-term tutorials for one family and student, and delivers the parsed list on
 * the main thread.
 */
public class WsLoadTutorialsFamilyTrimesterAsyncTask extends AsyncTask<Object, String, String> {
    /**
     * Status tokens; RESPONSE_ERROR_PARSE is also the text given to the listener on a parse
     * failure.
     */
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_PARSE = "response_communication_errorParse";

    public interface OnTutorialsLoadedListener {
        void onTutorialsLoadedListener(List<TutorialsVo> mTutorialsVoList);
        void onTutorialsLoadedErrorListener(String error);
        void onExpiredSession();
    };

    private OnTutorialsLoadedListener listenerContext;

    /**
     * Set from getError only on the two failure paths; read in onPostExecute only after one of
     * them.
     */
    private Integer errorCommunication;
    private List<TutorialsVo> tutorialsVoList;

    public WsLoadTutorialsFamilyTrimesterAsyncTask() {}

    public void setListener(OnTutorialsLoadedListener listener) { listenerContext = listener; }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    @Override
    protected String doInBackground(Object... params) {
        // params[0] is the token, params[1] the family code and params[2] the student id, all
        // Strings. The order must match the path segments below.
        String pToken = (String) params[0];
        String pFamilyCode = (String) params[1];
        String pIdStudent = (String) params[2];

        String urlWS = "https://api.school-service.example" + "/service/api/v1.0/";

        // Family code "F7" and student id "33" give "profesor/tutoria/familia/F7/33/trimActual".
        String serviceName = String.format("profesor/tutoria/familia/%s/%s/trimActual", pFamilyCode, pIdStudent);

        String callURL = urlWS + serviceName;
        CommunicationWS communicationWS = new CommunicationWS();
        // GET with an empty parameter list; the ids travel only in the path and the token
        // authenticates the call.
        communicationWS.sendDataByGet(new ArrayList<>(), callURL, pToken);
        // The communication check runs first, so it decides the token when both failure flags are
        // set.
        if (communicationWS.isErrorCommunication()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communicationWS.isErrorWS()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String dataServer = communicationWS.getDataServer();
        try {
            JSONArray jsonMainArr = new JSONArray(dataServer);

            tutorialsVoList = TutorialsVo.fromJson(jsonMainArr);

        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON array is reported through the error callback.
            tutorialsVoList = null;
            return RESPONSE_ERROR_PARSE;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) ||
                result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                // 401 goes to onExpiredSession; every other code is sent as decimal text, e.g.
                // "403".
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onTutorialsLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {
            if (listenerContext != null) {
                // On this branch result can only be the RESPONSE_ERROR_PARSE constant returned by
                // doInBackground, so the listener sees that exact text.
                listenerContext.onTutorialsLoadedErrorListener(result);
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onTutorialsLoadedListener(tutorialsVoList);
            }
        }
    }

}
