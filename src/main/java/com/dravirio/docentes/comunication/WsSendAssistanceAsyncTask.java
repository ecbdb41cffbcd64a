/*
 * Sends a list of AssistanceVo records to the server as one JSON array in a background POST and
 * reports the result to an optional listener on the UI thread. The caller sets the listener, then
 * executes the task with the auth token and the list. doInBackground builds the array, posts it
 * through CommunicationWS and reduces that object's error flags to one of three tag strings.
 * onPostExecute reads the tag and the code saved in errorCommunication to pick one listener
 * callback, or none when no listener is set.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.AssistanceVo;

import java.util.List;

import org.json.JSONArray;

public class WsSendAssistanceAsyncTask extends AsyncTask<Object, String, String> {

    //Constants
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    /**
     * The three tags only carry the outcome from doInBackground to onPostExecute, where they are
     * compared with equalsIgnoreCase.
     */
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Error code from CommunicationWS, set on both failure branches and left null after a success;
     * written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private Integer errorCommunication;
    /**
     * May stay null; then the task still sends but nobody is told the result.
     */
    private OnStudentAssistanceSentListener listenerContext;

    /**
     * Interface that determines the events of sending the student assistance
     */
    public interface OnStudentAssistanceSentListener {
        void onStudentAssistanceSentListener();
        void onStudentAssistanceSentErrorListener(String error);
        void onExpiredSession();
    }

    public void setListener(OnStudentAssistanceSentListener onSendNotesTestGroupCallbackListener){
        listenerContext = onSendNotesTestGroupCallbackListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String  doInBackground(Object... param) {

        // Positional params: [0] the auth token, [1] the list; a wrong type throws
        // ClassCastException on the worker thread.
        String authToken = (String) param[0];
        List<AssistanceVo> listAssistances = (List<AssistanceVo>) param[1];

        JSONArray jsontStudentAssistances = null;
        String url = "";
        String response = RESPONSE_ERROR_COMMUNICATION;

        //Create JSON from the AssistanceVo list
        try{
            // If conversion throws, the trace is printed and the array stays null, and that null
            // is still passed to sendDataByPost.
            jsontStudentAssistances = AssistanceVo.toJsonArray(listAssistances);
        } catch (Exception e){
            e.printStackTrace();
        }

        //Send data to WS
        CommunicationWS communicationWS = new CommunicationWS();
        url = "https://api.school-app.example/school/api/v1.0/profesor/enviarParteAsistencia";
        communicationWS.sendDataByPost(jsontStudentAssistances, url, authToken);

        // The communication check runs first, so if both flags were set the result is the
        // communication tag; both branches keep the same getError code.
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

                // A 401 means an expired session rather than an ordinary error: getError 401 calls
                // onExpiredSession, while 500 calls the error callback with "500".
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else{
                    listenerContext.onStudentAssistanceSentErrorListener(""+errorCommunication);
                }

            }
        }else if(response.equalsIgnoreCase(RESPONSE_OK)) {

            //There was not problems, continue flow
            if(null!=listenerContext){
                listenerContext.onStudentAssistanceSentListener();
            }
        }
    }

}
