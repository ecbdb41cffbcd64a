/*
 * Requests a report location from the server with an authenticated GET and hands the listener an
 * absolute URL on the main thread. doInBackground builds the path from center, student and date,
 * reads the "url" field of the JSON object reply and prefixes it with the server root;
 * onPostExecute then calls one listener method chosen by the status token. The task takes Strings
 * only, so no casts are needed.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a report on the given center, student and date and returns an absolute URL
 * to it through the listener.
 */
public class WsLoadUrlReportStudentsAsyncTask extends AsyncTask<String, String, String> {
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    public interface OnLoadedUrlReportListener {
        void onLoadedUrlReportListener(String url);
        void onLoadedUrlReportErrorListener(String error);
        void onExpiredSession();
    };

    private OnLoadedUrlReportListener listenerContext;

    /**
     * Failure code from CommunicationWS, read only when a failure token was returned.
     */
    private Integer errorCommunication;
    /**
     * Absolute report URL built in doInBackground and passed to onLoadedUrlReportListener.
     */
    private String urlReturn;

    public WsLoadUrlReportStudentsAsyncTask() {}

    public void setListener(OnLoadedUrlReportListener listener) { listenerContext = listener; }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    @Override
    protected String doInBackground(String... params) {
        // All four params are Strings: token, center id, student id and the date in milliseconds,
        // which is inserted into the path exactly as given.
        String pToken = params[0];
        String pIdCenter = params[1];
        String pIdStudent = params[2];
        String pDate = params[3];

        String urlWS = "https://api.school-service.example" + "/service/api/v1.0/";

        // Center "3", student "15" and date "123" give "profesor/3/reportTutoriaDone/15/123".
        String serviceName = String.format("profesor/%s/reportTutoriaDone/%s/%s", pIdCenter, pIdStudent, pDate);

        String callURL = urlWS + serviceName;
        CommunicationWS communicationWS = new CommunicationWS();
        // An empty parameter list and the token are sent; every input other than the token is in
        // the path.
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
            JSONObject jsonMainObj = new JSONObject(dataServer);

            // Only the root and a slash are prepended, without the API path: a "url" of
            // "files/r.pdf" yields the root followed by "/files/r.pdf".
            urlReturn = "https://api.school-service.example" + "/" + jsonMainObj.getString("url");

        } catch (JSONException e) {
            e.printStackTrace();
            urlReturn = null;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) ||
                result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                // 401 calls onExpiredSession; any other code is passed as text, e.g. "500".
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onLoadedUrlReportErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onLoadedUrlReportListener(urlReturn);
            }
        }
    }

}
