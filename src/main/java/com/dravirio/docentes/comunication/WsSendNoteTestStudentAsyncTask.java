/*
 * Posts one student's test mark, a NoteTestStudentVo serialized with toJSON, to the per-student
 * test evaluation endpoint in the background and reports to a listener. Its listener interface has
 * the same method names as the group-marks task, but it is a separate nested type. doInBackground
 * maps the CommunicationWS result to a tag, and onPostExecute maps that tag and the saved code to
 * one callback.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.NoteTestStudentVo;

import org.json.JSONObject;

public class WsSendNoteTestStudentAsyncTask extends AsyncTask<Object, String, String> {

    //Constants
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    /**
     * Private tags that pass the result from the worker thread to the UI thread.
     */
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Error code set only on the two failure branches.
     */
    private Integer errorCommunication;
    private OnNoteGroupSentListener listenerContext;

    /**
     * Interface that determines the events of sending a student's test note
     */
    public interface OnNoteGroupSentListener {
        void onNoteGroupSentListener();
        void onNoteGroupSentErrorListener(String error);
        void onExpiredSession();
    }

    /**
     * A null or missing listener means results are dropped silently.
     */
    public void setListener(OnNoteGroupSentListener onSendNotesTestGroupCallbackListener){
        listenerContext = onSendNotesTestGroupCallbackListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String  doInBackground(Object... param) {

        // Param order: [0] token, [1] the student's mark object.
        String authToken = (String) param[0];
        NoteTestStudentVo noteStudent = (NoteTestStudentVo)param[1];

        JSONObject jsonNote = null;
        String url = "";
        String response = RESPONSE_ERROR_COMMUNICATION;

        //Create JSON from NoteTestStudentVo
        try{
            // A throwing toJSON leaves the body null; the trace is printed and the POST still
            // runs.
            jsonNote = noteStudent.toJSON();
        } catch (Exception e){
            e.printStackTrace();
        }

        //Send data to WS
        CommunicationWS communicationWS = new CommunicationWS();
        url = "https://api.school-app.example/school/api/v1.0/profesor/asignatura/prueba/evaluacion/alumno";
        communicationWS.sendDataByPost(jsonNote, url, authToken);

        // The tag comes from the first flag that is set; the code is the same getError value
        // either way.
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

                // 401 is reported as an expired session; any other code, for example 500, is
                // passed on as "500".
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else{
                    listenerContext.onNoteGroupSentErrorListener(""+errorCommunication);
                }

            }
        }else if(response.equalsIgnoreCase(RESPONSE_OK)) {

            //There was not problems, continue flow
            if(null!=listenerContext){
                listenerContext.onNoteGroupSentListener();
            }
        }
    }

}
