/*
 * Fetches the tutorials for one student with an authenticated GET on a background thread, parses
 * the JSON array reply into TutorialsVo objects and reports on the main thread. The student id
 * arrives as a Long and becomes a path segment. doInBackground leaves either the list or a failure
 * code in fields and returns a status token, which onPostExecute maps to one listener callback.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.TutorialsVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadTutorialsStudentAsyncTask extends AsyncTask<Object, String, String> {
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
     * Failure code from CommunicationWS; null until a failure path sets it.
     */
    private Integer errorCommunication;
    private List<TutorialsVo> tutorialsVoList;

    public WsLoadTutorialsStudentAsyncTask() {}

    public void setListener(OnTutorialsLoadedListener listener) { listenerContext = listener; }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    @Override
    protected String doInBackground(Object... params) {
        // params[0] must be a String token.
        String pToken = (String) params[0];
        // params[1] must be a non-null Long: a String fails the cast and null fails at toString
        // below.
        Long pIdStudent = (Long) params[1];

        String urlWS = "https://api.school-service.example" + "/service/api/v1.0/";

        // An id of 42L gives the path "profesor/tutoria/alumno/42".
        String serviceName = String.format("profesor/tutoria/alumno/%s", pIdStudent.toString());

        String callURL = urlWS + serviceName;
        CommunicationWS communicationWS = new CommunicationWS();
        // Only the token and an empty parameter list are sent; the id lives in the path.
        communicationWS.sendDataByGet(new ArrayList<>(), callURL, pToken);
        // Communication failure is checked before web-service failure; both keep the code from
        // getError for onPostExecute.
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
            // A body that is not a JSON array is reported to the error callback.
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
                // A 401 code becomes onExpiredSession; others are passed as decimal text, such as
                // "500".
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onTutorialsLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onTutorialsLoadedListener(tutorialsVoList);
            }
        } else if (result.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {
            if (listenerContext != null) {
                // Passes result, which on this branch equals RESPONSE_ERROR_PARSE, as the error
                // text.
                listenerContext.onTutorialsLoadedErrorListener(result);
            }
        }
    }

}
