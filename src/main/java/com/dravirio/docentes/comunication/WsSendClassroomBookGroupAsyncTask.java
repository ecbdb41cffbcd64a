/*
 * Posts one ClassroomBookEntryVo, serialized with its toJSON method, to the classroom book
 * endpoint on a background thread and reports the result to a listener. The caller registers the
 * listener and executes with the auth token and the entry. doInBackground maps the state of
 * CommunicationWS after the POST to a success, communication-error or server-error tag.
 * onPostExecute turns that tag, plus the stored error code, into a success, expired-session or
 * error callback.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.ClassroomBookEntryVo;

import org.json.JSONObject;

public class WsSendClassroomBookGroupAsyncTask extends AsyncTask<Object, String, String> {

    //Constants
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    /**
     * Private tags used only to pass the outcome to onPostExecute; any other value would call no
     * callback there.
     */
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Holds getError only after a failed send; it is the value tested against 401 and sent to the
     * error callback as text.
     */
    private Integer errorCommunication;
    /**
     * Optional listener; every callback below is guarded by a null check.
     */
    private OnClassroomBookGroupSentListener listenerContext;

    /**
     * Interface that determines the events of sending a classroom book entry
     */
    public interface OnClassroomBookGroupSentListener {
        void onClassroomBookGroupSentListener();
        void onClassroomBookGroupSentErrorListener(String error);
        void onExpiredSession();
    }

    public void setListener(OnClassroomBookGroupSentListener onClassroomBookGroupSentListener){
        listenerContext = onClassroomBookGroupSentListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String  doInBackground(Object... param) {

        // Param order is fixed: [0] auth token, [1] the entry to send.
        String authToken = (String) param[0];
        ClassroomBookEntryVo classroomBookEntry = (ClassroomBookEntryVo)param[1];

        JSONObject jsonClassroomBookEntry = null;
        String url = "";
        String response = RESPONSE_ERROR_COMMUNICATION;

        //Create JSON from ClassroomBookEntryVo
        try{
            // A throwing toJSON leaves the object null after printing the trace; the POST still
            // runs with that null.
            jsonClassroomBookEntry = classroomBookEntry.toJSON();
        } catch (Exception e){
            e.printStackTrace();
        }

        //Send data to WS
        CommunicationWS communicationWS = new CommunicationWS();
        url = "https://api.school-app.example/school/api/v1.0/profesor/libroAula";
        communicationWS.sendDataByPost(jsonClassroomBookEntry, url, authToken);

        // Communication failures take priority over server errors when choosing the tag.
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

                // 401 from either failure kind goes to onExpiredSession; any other code, for
                // example 404, goes to the error callback as "404".
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else{
                    listenerContext.onClassroomBookGroupSentErrorListener(""+errorCommunication);
                }

            }
        }else if(response.equalsIgnoreCase(RESPONSE_OK)) {

            //There was not problems, continue flow
            if(null!=listenerContext){
                listenerContext.onClassroomBookGroupSentListener();
            }
        }
    }

}
