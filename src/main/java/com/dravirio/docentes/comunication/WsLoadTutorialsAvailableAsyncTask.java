/*
 * Requests the tutoria/horario resource with the session token on a background thread and hands
 * the parsed TutorialsVo list to the listener on the main thread. doInBackground returns one of
 * three status tokens, and onPostExecute picks the callback from it, using errorCommunication for
 * failures and tutorialsVoList for success. Callbacks are skipped while no listener is set.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.TutorialsVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadTutorialsAvailableAsyncTask extends AsyncTask<Object, String, String> {
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    public interface OnTutorialsLoadedListener {
        void onTutorialsLoadedListener(List<TutorialsVo> mTutorialsVoList);
        void onTutorialsLoadedErrorListener(String error);
        void onExpiredSession();
    };

    private OnTutorialsLoadedListener listenerContext;

    private Integer errorCommunication;
    private List<TutorialsVo> tutorialsVoList;

    public WsLoadTutorialsAvailableAsyncTask() {}

    public void setListener(OnTutorialsLoadedListener listener) { listenerContext = listener; }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    @Override
    protected String doInBackground(Object... params) {
        // params[0] must be a String token; any other type throws ClassCastException here.
        String pToken = (String) params[0];

        String urlWS = "https://api.school-service.example" + "/service/api/v1.0/";

        // The format string has no placeholders, so the path is the fixed
        // "profesor/tutoria/horario".
        String serviceName = String.format("profesor/tutoria/horario");

        String callURL = urlWS + serviceName;
        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(new ArrayList<>(), callURL, pToken);
        // A communication failure is checked first and wins over a web-service failure; both keep
        // the code from getError.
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
            tutorialsVoList = null;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) ||
                result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                // 401 triggers onExpiredSession; any other code is passed as text, so 503 becomes
                // "503".
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onTutorialsLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            // Delivers the list from doInBackground, on the main thread.
            if (listenerContext != null) {
                listenerContext.onTutorialsLoadedListener(tutorialsVoList);
            }
        }
    }

}
