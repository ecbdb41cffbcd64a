/*
 * Looks up the students linked to a family code in a center through a background GET and reports
 * the parsed StudentIncidentVo list to an optional listener. doInBackground passes its results to
 * onPostExecute through the list and errorCommunication fields. The tag it returns selects the
 * success, expired-session or error callback on the UI thread. No Context is held and nothing is
 * stored.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.StudentIncidentVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Params are Objects cast to String, so passing a value of another type fails with
 * ClassCastException on the background thread.
 */
public class WsLoadStudentByCodeFamilyAsyncTask extends AsyncTask<Object, String, String> {

    //region Attributes
    private List<StudentIncidentVo> studentVoList;
    private OnStudentLoadedListener listenerContext;
    private Integer errorCommunication;
    //endregion

    //region Fixed Values
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_OK = "response_communication_OK";
    //endregion

    //region Constructor
    public WsLoadStudentByCodeFamilyAsyncTask() {
    }

    //endregion

    //region Listener
    public void setListener(OnStudentLoadedListener listener) {
        this.listenerContext = listener;
    }

    public interface OnStudentLoadedListener{
        void onStudentLoadedListener(List<StudentIncidentVo> studentVoList);
        void onStudentLoadedErrorListener(String errorCommunication);
        void onExpiredSession();
    }
    //endregion

    //region Methods

    //region AsyncTaskMethods
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    //endregion

    //region AsyncTaskMethods
    @Override
    protected String doInBackground(Object... params) {
        //region Params
        String token = (String) params[0];
        String centerId = (String) params[1];
        // Params are positional: token, centerId, code. ("t","C3","F9") requests
        // incidencia/C3/familia/F9.
        String code = (String) params[2];
        //endregion

        //region Communication
        ArrayList nameValuePairList = new ArrayList();

        String serviceUrl = String.format("incidencia/%s/familia/%s", centerId,code);
        String url = "https://api.service.example/app/api/v1.0/" + serviceUrl;

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(nameValuePairList, url, token);
        //endregion

        //region Response
        if (communication.isErrorCommunication()) {

            errorCommunication = communication.getError();

            return RESPONSE_ERROR_COMMUNICATION;

        } else if (communication.isErrorWS()) {

            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;

        } else {

            String result = communication.getDataServer();

            // Unparseable bodies are reported as RESPONSE_ERROR_WS, so the listener receives an
            // error rather than a null list.
            try {

                JSONArray jsonArray = new JSONArray(result);
                studentVoList = StudentIncidentVo.fromJson(jsonArray);

            }catch (JSONException jex){

                jex.printStackTrace();
                studentVoList = null;
                // The request itself succeeded on this path, so the code reported is whatever
                // getError returns after a non-failing call.
                errorCommunication = communication.getError();
                return RESPONSE_ERROR_WS;
            }
            return RESPONSE_OK;
        }
        //endregion
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if( listenerContext != null ) {

                // 401 maps to onExpiredSession. Every other code, including the one set after a
                // parse failure, reaches onStudentLoadedErrorListener as its decimal text, for
                // example 404 becomes "404".
                if( errorCommunication == 401 ){

                    listenerContext.onExpiredSession();

                }else {

                    listenerContext.onStudentLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (s.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                // The catch block never leads here, so this branch is reached only after the JSON
                // array parsed.
                listenerContext.onStudentLoadedListener(studentVoList);

            }
        }
    }
    //endregion

    //endregion
}
