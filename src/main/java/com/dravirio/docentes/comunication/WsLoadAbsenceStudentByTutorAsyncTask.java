/*
 * Runs an authenticated GET on the tutelados absences path and parses the JSON array body into
 * AbsenceVo objects. Results pass from doInBackground to onPostExecute through a marker string
 * plus two fields: the error code and the parsed list. onPostExecute runs on the UI thread and
 * gives exactly one callback: onExpiredSession for 401, the error callback for other codes or a
 * parse failure, and the list callback on success. A task with no listener does the request but
 * reports nothing.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.AbsenceVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the absences for one tutelado student and hands the parsed list to the listener.
 */
public class WsLoadAbsenceStudentByTutorAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    /**
     * This marker is handed to the listener as is, so the error callback receives the literal text
     * rather than a code.
     */
    private static final String RESPONSE_ERROR_PARSE = "response_communication_errorParse";

    private OnAbsenceLoadedListener listenerContext;
    /**
     * Only the transport and server error paths write it; onPostExecute reads it to single out
     * 401.
     */
    private Integer errorCommunication;
    /**
     * Written in the background, read after the task returns; null when parsing fails.
     */
    private List<AbsenceVo> AbsenceVoList;

    public interface OnAbsenceLoadedListener {
        void onAbsenceLoadedListener(List<AbsenceVo> AbsenceVoList);
        void onAbsenceLoadedErrorListener(String error);
        void onExpiredSession();
    }

    public void setListener(OnAbsenceLoadedListener listener){
        this.listenerContext = listener;
    }

    public WsLoadAbsenceStudentByTutorAsyncTask() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        String response;
        // Expects params[0] token and params[1] student id, both String. Other types throw
        // ClassCastException.
        String token = (String)params[0];
        String idStudent = (String)params[1];

        // e.g. student "8" gives profesor/tutelados/8/ausencias.
        String service = String.format("profesor/tutelados/%s/ausencias",idStudent);
        String url = "https://api.teacher-portal.example/portal/api/v1.0/" + service;
        // No query parameters are added, so the student id in the path is the only selector.
        ArrayList listParams = new ArrayList();

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(listParams, url, token);


        // A transport failure is reported before a server-side error is considered, and parsing
        // happens only when neither is flagged.
        if(communicationWS.isErrorCommunication()) {
            errorCommunication = communicationWS.getError();
            response = RESPONSE_ERROR_COMMUNICATION;
        }else if(communicationWS.isErrorWS()){
            //ERROR DE LA WS
            errorCommunication = communicationWS.getError();
            response = RESPONSE_ERROR_WS;
        }else{
            //OK
            String dataServer = communicationWS.getDataServer();
            try {
                // The body must be a JSON array. Otherwise the list becomes null and the task
                // reports RESPONSE_ERROR_PARSE to the error listener.
                JSONArray data = new JSONArray(dataServer);
                // Element parsing belongs to AbsenceVo.fromJson; if it throws a JSONException, the
                // catch below handles it.
                AbsenceVoList = AbsenceVo.fromJson(data);
                response = RESPONSE_OK;
            } catch (JSONException e) {
                e.printStackTrace();
                AbsenceVoList = null;
                response = RESPONSE_ERROR_PARSE;
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if(listenerContext != null) {
                // 401: sesión expirada
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                } else {
                    // Non-401 codes become text, e.g. 500 arrives as "500".
                    listenerContext.onAbsenceLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if(listenerContext != null){
                // Called only when the JSON array was parsed, so the list comes straight from
                // fromJson.
                listenerContext.onAbsenceLoadedListener(AbsenceVoList);
            }
        } else if (result.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {
            if(listenerContext != null){
                // Parse failures reach the same error callback as server errors, but with the
                // marker string in place of a number.
                listenerContext.onAbsenceLoadedErrorListener(RESPONSE_ERROR_PARSE);
            }
        }
    }
}
