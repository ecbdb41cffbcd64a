/*
 * Sends a TestVo, serialized with toJSON, to the endpoint that adds a subject evaluation
 * configuration, then reports the outcome to a listener. The caller sets the listener and executes
 * with the token and the test. doInBackground posts through CommunicationWS and reduces its error
 * flags to a tag. onPostExecute picks a callback from that tag and, on failure, from the stored
 * error code.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.TestVo;

import org.json.JSONObject;

public class WsSendNewEvaluationSubjectAsyncTask extends AsyncTask<Object, String, String> {

    //Constants
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    /**
     * Tags used only between doInBackground and onPostExecute.
     */
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Filled from getError on either failure path; left null on success.
     */
    private Integer errorCommunication;
    private OnSentConfigurationSentListener listenerContext;

    /**
     * Interface that determines the events of sending a new test configuration
     */
    public interface OnSentConfigurationSentListener {
        void onSentConfigurationSentListener();
        void onSentConfigurationSentErrorListener(String error);
        void onExpiredSession();
    }

    /**
     * Must be set before execution finishes for a callback to run.
     */
    public void setListener(OnSentConfigurationSentListener onSentNoteListener){
        listenerContext = onSentNoteListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String  doInBackground(Object... param) {

        // Expects [0] a String token, [1] a TestVo.
        String authToken = (String) param[0];
        TestVo test = (TestVo)param[1];

        JSONObject jsonTest = null;
        String url = "";
        String response = RESPONSE_ERROR_COMMUNICATION;

        //Create JSON from TestVo
        try{
            // If toJSON throws, the trace is printed and a null body is still sent.
            jsonTest = test.toJSON();
        } catch (Exception e){
            e.printStackTrace();
        }

        //Send data to WS
        CommunicationWS communicationWS = new CommunicationWS();
        url = "https://api.school-app.example/school/api/v1.0/profesor/asignatura/add/conf";
        communicationWS.sendDataByPost(jsonTest, url, authToken);

        // Communication errors are tested first, so they win when both flags are set.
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

                // 401 goes to onExpiredSession; 422, for example, goes to the error callback as
                // "422".
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else{
                    listenerContext.onSentConfigurationSentErrorListener(""+errorCommunication);
                }

            }
        }else if(response.equalsIgnoreCase(RESPONSE_OK)) {

            //There was not problems, continue flow
            if(null!=listenerContext){
                listenerContext.onSentConfigurationSentListener();
            }
        }
    }

}
