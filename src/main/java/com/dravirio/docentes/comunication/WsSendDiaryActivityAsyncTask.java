/*
 * Posts one student's ActivityDiaryVo as JSON to the per-student diary endpoint on a worker thread
 * and reports back to a listener on the UI thread. It uses the same diary model as the
 * configuration task, but posts to another endpoint. After the POST, doInBackground reads the
 * error flags of CommunicationWS and returns a tag. onPostExecute routes that tag and the stored
 * code to the success, expired-session or error callback.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.ActivityDiaryVo;

import org.json.JSONObject;

public class WsSendDiaryActivityAsyncTask extends AsyncTask<Object, String, String> {

    //Constants
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    /**
     * Result tags shared between the two AsyncTask phases; no other code reads them.
     */
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Last error code from CommunicationWS; null unless one of the failure branches ran.
     */
    private Integer errorCommunication;
    private OnSentDiaryActivityListener listenerContext;

    /**
     * Interface that determines the events of sending a student's diary activity
     */
    public interface OnSentDiaryActivityListener {
        void onSentDiaryActivityListener();
        void onSentErrorDiaryActivityListener(String error);
        void onExpiredSession();
    }

    /**
     * Replaces any earlier listener; only the one set when onPostExecute runs is notified.
     */
    public void setListener(OnSentDiaryActivityListener onSentNoteListener){
        listenerContext = onSentNoteListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String  doInBackground(Object... param) {

        // Params: [0] auth token, [1] the student's diary data.
        String authToken = (String) param[0];
        ActivityDiaryVo activityDiary = (ActivityDiaryVo)param[1];

        JSONObject jsonActivityDiary = null;
        String url = "";
        String response = RESPONSE_ERROR_COMMUNICATION;

        //Create JSON from ActivityDiaryVo
        try{
            // A failed toJSON leaves a null body, which is still posted after the trace is
            // printed.
            jsonActivityDiary = activityDiary.toJSON();
        } catch (Exception e){
            e.printStackTrace();
        }

        //Send data to WS
        CommunicationWS communicationWS = new CommunicationWS();
        url = "https://api.school-app.example/school/api/v1.0/profesor/kinderclose/alumno";
        communicationWS.sendDataByPost(jsonActivityDiary, url, authToken);

        // The first matching flag decides the tag; success needs both flags false.
        if(communicationWS.isErrorCommunication()){
            errorCommunication = communicationWS.getError();
            response = RESPONSE_ERROR_COMMUNICATION;
        }else if(communicationWS.isErrorWS()){
            errorCommunication = communicationWS.getError();
            response = RESPONSE_ERROR_WS;
        }else{
            response = RESPONSE_OK;
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        //Check if there has been problems
        if(response.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || response.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            //There was problems, call listener if exist
            if(null!=listenerContext){

                // Code 401 means an expired session, so it skips the error callback; 500 would be
                // reported as "500".
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else{
                    listenerContext.onSentErrorDiaryActivityListener(""+errorCommunication);
                }

            }
        }else if(response.equalsIgnoreCase(RESPONSE_OK)) {

            //There was not problems, continue flow
            if(null!=listenerContext){
                listenerContext.onSentDiaryActivityListener();
            }
        }
    }

}
