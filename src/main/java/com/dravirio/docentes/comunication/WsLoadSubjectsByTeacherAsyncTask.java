/*
 * Loads the subjects a teacher has for one center and year through a background GET and passes the
 * parsed SubjectVo list to an optional listener on the UI thread. doInBackground stores either the
 * list or the error code in fields and returns a tag. onPostExecute reads that tag to pick the
 * success, expired-session or error callback. No Context is held and nothing is written to
 * storage.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.SubjectVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadSubjectsByTeacherAsyncTask extends AsyncTask<String, String, String> {

    //region Attributes
    private List<SubjectVo> subjectVoList;
    private OnSubjectsLoadedListener listenerContext;
    private Integer errorCommunication;
    //endregion

    //region Fixed Values
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_OK = "response_communication_OK";
    //endregion

    //region Constructor
    public WsLoadSubjectsByTeacherAsyncTask() {
    }
    //endregion

    //region Listener
    public void setListener(OnSubjectsLoadedListener listener) {
        this.listenerContext = listener;
    }

    public interface OnSubjectsLoadedListener{
        void onSubjectsLoadedListener(List<SubjectVo> subjectVoList);
        void onSubjectsLoadedErrorListener(String errorCommunication);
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
    protected String doInBackground(String... params) {
        //region Params
        String token = params[0];
        String centerId = params[1];
        // Params are positional: token, centerId, year. ("t","C1","Y7") requests
        // profesor/asignaturas/C1/Y7.
        String year = params[2];
        //endregion

        //region Communication
        String serviceUrl = String.format("profesor/asignaturas/%s/%s", centerId, year);
        String url = "https://api.service.example/app/api/v1.0/" + serviceUrl;
        // Passed empty, because centerId and year travel in the URL path.
        ArrayList parameters = new ArrayList();

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(parameters, url, token);
        //endregion

        //region Response
        if (communication.isErrorCommunication()) {

            // Both failure branches keep the code from getError, so onPostExecute can tell a 401
            // apart from other failures.
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;

        } else if (communication.isErrorWS()) {

            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;

        } else {

            String result = communication.getDataServer();

            try {

                JSONArray jsonArray = new JSONArray(result);
                subjectVoList = SubjectVo.fromJson(jsonArray);

            }catch (JSONException jex){

                jex.printStackTrace();
                // A body that is not a JSON array still returns RESPONSE_OK, so the success
                // callback receives null rather than the error callback.
                subjectVoList = null;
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

                // 401 goes to onExpiredSession; other codes reach the error callback as text, for
                // example 404 becomes "404".
                if( errorCommunication == 401 ){

                    listenerContext.onExpiredSession();

                }else {

                    listenerContext.onSubjectsLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (s.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                // Called only when a listener is set; without one the loaded list is discarded
                // when the task ends.
                listenerContext.onSubjectsLoadedListener(subjectVoList);

            }

        }
    }
    //endregion

    //endregion
}
