/*
 * Posts a subject's JSON form to a fixed attendance endpoint and turns the JSON array reply into a
 * list of AssistanceVo. doInBackground builds the body with SubjectVo.toJSON, sends it with the
 * token, and returns a marker while filling the error code or the list. onPostExecute runs on the
 * UI thread and gives one callback: onExpiredSession for 401, the error callback for other codes
 * or a parse failure, and the list callback on success. If no listener is set, the result is not
 * reported.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.AssistanceVo;
import com.dravirio.docentes.models.SubjectVo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsLoadAssistanceByCourseAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    /**
     * Handed to the listener verbatim on a parse failure, so the error callback receives this
     * text.
     */
    private static final String RESPONSE_ERROR_PARSE = "response_communication_errorParse";

    private OnStudentAssistanceLoadedListener listenerContext;
    /**
     * Written only on the transport and server error paths; onPostExecute checks it for 401.
     */
    private Integer errorCommunication;
    /**
     * Filled in the background and read after the task returns; null when the reply cannot be
     * parsed.
     */
    private List<AssistanceVo> assistanceVoList;

    public interface OnStudentAssistanceLoadedListener {
        void onStudentAssistanceLoadedListener(List<AssistanceVo> assistancesVoList);
        void onStudentAssistanceLoadedErrorListener(String error);
        void onExpiredSession();
    }

    public void setListener(OnStudentAssistanceLoadedListener listener){
        this.listenerContext = listener;
    }

    public WsLoadAssistanceByCourseAsyncTask() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        String response;
        // params[0] must be the String token; a wrong type throws ClassCastException.
        String token = (String)params[0];
        // params[1] must be a SubjectVo; its JSON form becomes the request body.
        SubjectVo subjectVo = (SubjectVo)params[1];
        JSONObject jsonSend = null;
        try {
            // If toJSON throws, the trace is printed, jsonSend stays null, and that null is still
            // passed to sendDataByPost.
            jsonSend = subjectVo.toJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The path is fixed, so which data comes back depends only on the posted subject.
        String url = "https://api.teacher-portal.example/portal/api/v1.0/profesor/obtenerParteAsistencia";

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByPost(jsonSend, url, token);

        // Transport failure is tested first, then a server-side error; parsing runs only when both
        // are clear.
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
                // Parsing each element is left to AssistanceVo.fromJson; a JSONException thrown
                // there is caught below as well.
                assistanceVoList = AssistanceVo.fromJson(data);
                response = RESPONSE_OK;
            } catch (JSONException e) {
                e.printStackTrace();
                assistanceVoList = null;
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
                    // Error codes other than 401 become text, e.g. 400 arrives as "400".
                    listenerContext.onStudentAssistanceLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if(listenerContext != null){
                listenerContext.onStudentAssistanceLoadedListener(assistanceVoList);
            }
        } else if (result.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {
            if(listenerContext != null){
                // A parse failure uses the same error callback as a server error, told apart only
                // by the marker text.
                listenerContext.onStudentAssistanceLoadedErrorListener(RESPONSE_ERROR_PARSE);
            }
        }
    }
}
