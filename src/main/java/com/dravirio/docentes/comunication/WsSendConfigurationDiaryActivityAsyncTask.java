/*
 * Sends an ActivityDiaryVo as JSON to the diary configuration endpoint in a background POST and
 * tells an optional listener how it went. The token and the diary object arrive as positional
 * execute params. doInBackground serializes with toJSON, posts through CommunicationWS and
 * classifies the outcome into one of three tags. onPostExecute uses the tag and the saved error
 * code to call the success, expired-session or error method of the listener.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.ActivityDiaryVo;

import org.json.JSONObject;

public class WsSendConfigurationDiaryActivityAsyncTask extends AsyncTask<Object, String, String> {

    //Constants
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    /**
     * Tags are only compared within this class, case-insensitively.
     */
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Set from getError on either failure path; never written on success, so success never reads
     * it.
     */
    private Integer errorCommunication;
    private OnSentConfigurationDiaryListener listenerContext;

    /**
     * Interface that determines the events of sending the diary configuration
     */
    public interface OnSentConfigurationDiaryListener {
        void onSentConfigurationDiaryListener();
        void onSentErrorConfigurationDiaryListener(String error);
        void onExpiredSession();
    }

    /**
     * Call before execute: onPostExecute reads this field when the background work ends.
     */
    public void setListener(OnSentConfigurationDiaryListener onSentNoteListener){
        listenerContext = onSentNoteListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String  doInBackground(Object... param) {

        // Expects [0] a String token and [1] an ActivityDiaryVo, in that order.
        String authToken = (String) param[0];
        ActivityDiaryVo activityDiary = (ActivityDiaryVo)param[1];

        JSONObject jsonActivityDiary = null;
        String url = "";
        String response = RESPONSE_ERROR_COMMUNICATION;

        //Create JSON from ActivityDiaryVo
        try{
            // On an exception the JSON stays null, the trace is printed and sending goes ahead
            // anyway.
            jsonActivityDiary = activityDiary.toJSON();
        } catch (Exception e){
            e.printStackTrace();
        }

        //Send data to WS
        CommunicationWS communicationWS = new CommunicationWS();
        url = "https://api.school-app.example/school/api/v1.0/profesor/kinderclose/config";
        communicationWS.sendDataByPost(jsonActivityDiary, url, authToken);

        // Both failure branches record the same code; only the tag differs, and onPostExecute
        // treats the two tags alike.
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

                // 401 switches to onExpiredSession; other codes, such as 403, reach the error
                // callback as the string "403".
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else{
                    listenerContext.onSentErrorConfigurationDiaryListener(""+errorCommunication);
                }

            }
        }else if(response.equalsIgnoreCase(RESPONSE_OK)) {

            //There was not problems, continue flow
            if(null!=listenerContext){
                listenerContext.onSentConfigurationDiaryListener();
            }
        }
    }

}
