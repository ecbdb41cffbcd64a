/*
 * Sends the test marks of a whole group as one JSON array, built by NoteTestStudentVo.toJsonArray,
 * in a background POST to the group evaluation endpoint. The caller registers a listener and
 * executes with the token and the list of marks. doInBackground classifies the CommunicationWS
 * outcome into a tag. onPostExecute uses the tag and the saved error code to choose the success,
 * expired-session or error callback.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.NoteTestStudentVo;

import java.util.List;

import org.json.JSONArray;

public class WsSendNotesTestGroupAsyncTask extends AsyncTask<Object, String, String> {

    //Constants
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    /**
     * Outcome tags compared case-insensitively in onPostExecute.
     */
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Holds getError after a failure and stays null on success; read only on the failure path.
     */
    private Integer errorCommunication;
    private OnNoteGroupSentListener listenerContext;

    /**
     * Interface that determines the events of sending the test notes of a group
     */
    public interface OnNoteGroupSentListener {
        void onNoteGroupSentListener();
        void onNoteGroupSentErrorListener(String error);
        void onExpiredSession();
    }

    /**
     * Stores the single listener; a later call replaces it.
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

        String authToken = (String) param[0];
        // The list cast is unchecked: a list of other elements passes this line and fails only if
        // code later reads its elements as NoteTestStudentVo.
        List<NoteTestStudentVo> listNotesStudent = (List<NoteTestStudentVo>) param[1];

        JSONArray jsontStudentNotes = null;
        String url = "";
        String response = RESPONSE_ERROR_COMMUNICATION;

        //Create JSON from the NoteTestStudentVo list
        try{
            // On an exception the array stays null after the trace is printed, and the null is
            // posted.
            jsontStudentNotes = NoteTestStudentVo.toJsonArray(listNotesStudent);
        } catch (Exception e){
            e.printStackTrace();
        }

        //Setting data to WS
        CommunicationWS communicationWS = new CommunicationWS();
        url = "https://api.school-app.example/school/api/v1.0/profesor/asignatura/prueba/evaluacion/grupo";
        communicationWS.sendDataByPost(jsontStudentNotes, url, authToken);

        // Communication failure is checked before server failure; success needs neither flag set.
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

                // 401 means an expired session; other codes, for example 503, reach the error
                // callback as "503".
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
