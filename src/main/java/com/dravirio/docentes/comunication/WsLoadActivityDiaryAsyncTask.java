/*
 * Sends an authenticated GET for one student and time stamp, then parses the reply with
 * ActivityDiaryVo.fromJson and gives the resulting object to a listener. doInBackground stores
 * either an error code or the parsed object in fields and returns a marker. onPostExecute, on the
 * UI thread, reads them: 401 leads to onExpiredSession, other error codes to the error callback as
 * text, and OK to the loaded callback. There is no separate parse-failure marker, so the loaded
 * callback can receive null.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.ActivityDiaryVo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the kinderclose student data for a student and time stamp and builds a single
 * ActivityDiaryVo from it.
 */
public class WsLoadActivityDiaryAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnDiaryActivityLoadedListener listenerContext;
    /**
     * Set only on the transport or server error paths.
     */
    private Integer errorCommunication;
    /**
     * Null after a parse failure; the success callback still receives it.
     */
    private ActivityDiaryVo activityDiaryVo;

    public interface OnDiaryActivityLoadedListener {
        void onDiaryActivityLoadedListener(ActivityDiaryVo activityDiary);
        void onDiaryActivityLoadedErrorListener(String error);
        void onExpiredSession();
    }

    public void setListener(OnDiaryActivityLoadedListener listener){
        this.listenerContext = listener;
    }

    public WsLoadActivityDiaryAsyncTask() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        String response;
        // Three String params in order: token, student id, time stamp. Fewer arguments throw
        // ArrayIndexOutOfBoundsException.
        String token = (String)params[0];
        String idStudent = (String)params[1];
        String timeStamp = (String)params[2];

        // e.g. ("3","1500000000000") gives profesor/kinderclose/alumnos/3/1500000000000.
        String service = String.format("profesor/kinderclose/alumnos/%s/%s",idStudent, timeStamp);
        String url = "https://api.teacher-portal.example/portal/api/v1.0/" + service;
        // Empty parameter list; the student id and time stamp travel only in the path.
        ArrayList listParams = new ArrayList();


        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(listParams, url, token);


        // Transport errors are checked before server-side errors; only when neither is flagged is
        // the body parsed.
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
                JSONArray data = new JSONArray(dataServer);
                // fromJson builds one object from the whole array, not one per element.
                activityDiaryVo = ActivityDiaryVo.fromJson(data);

            } catch (JSONException e) {
                e.printStackTrace();
                // The failure is logged and the object cleared, but the task still reports OK
                // below.
                activityDiaryVo = null;
            }
            // Reached after both successful and failed parsing, so onDiaryActivityLoadedListener
            // may get null.
            response = RESPONSE_OK;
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
                    // e.g. code 503 reaches the listener as "503".
                    listenerContext.onDiaryActivityLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if(listenerContext != null){
                // The listener must accept null here, since a body that is not a JSON array still
                // arrives as OK.
                listenerContext.onDiaryActivityLoadedListener(activityDiaryVo);
            }
        }
    }
}
