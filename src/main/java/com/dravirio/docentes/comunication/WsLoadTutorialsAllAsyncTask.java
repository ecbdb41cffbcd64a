/*
 * Fetches the tutorials list for the session token with one authenticated GET off the main thread
 * and delivers a parsed TutorialsVo list on the main thread. doInBackground calls CommunicationWS,
 * parses the body as a JSON array and returns a status token; onPostExecute maps it to one of the
 * three listener callbacks. tutorialsVoList and errorCommunication carry the result between the
 * two phases, and nothing is written to local storage.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.TutorialsVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadTutorialsAllAsyncTask extends AsyncTask<Object, String, String> {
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
     * Holds the failure code from CommunicationWS; it is read only when doInBackground returned
     * one of the two failure tokens.
     */
    private Integer errorCommunication;
    private List<TutorialsVo> tutorialsVoList;

    public WsLoadTutorialsAllAsyncTask() {}

    public void setListener(OnTutorialsLoadedListener listener) { listenerContext = listener; }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    @Override
    protected String doInBackground(Object... params) {
        // Only params[0] is read, and it must be a String token; further params are ignored.
        String pToken = (String) params[0];

        String urlWS = "https://api.school-service.example" + "/service/api/v1.0/";

        // With no arguments String.format returns the pattern unchanged, so the path is always
        // "profesor/tutoria".
        String serviceName = String.format("profesor/tutoria");

        String callURL = urlWS + serviceName;
        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(new ArrayList<>(), callURL, pToken);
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
            // An unparseable body reaches the error callback instead of delivering a null list.
            tutorialsVoList = null;
            return RESPONSE_ERROR_PARSE;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Each token differs from the others even ignoring case, so exactly one branch runs
        // whatever their order.
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) ||
                result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                // 401 is routed to onExpiredSession; other codes reach the error callback as their
                // decimal text, e.g. "404".
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onTutorialsLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {
            if (listenerContext != null) {
                // The parse token itself is the error text the listener receives.
                listenerContext.onTutorialsLoadedErrorListener(RESPONSE_ERROR_PARSE);
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onTutorialsLoadedListener(tutorialsVoList);
            }
        }
    }

}
