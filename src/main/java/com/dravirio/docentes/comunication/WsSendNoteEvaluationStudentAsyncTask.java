package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Posts one student's final mark for a subject and reports the outcome to an optional listener on
 * the UI thread.
 */
public class WsSendNoteEvaluationStudentAsyncTask extends AsyncTask<Object, String, String> {

    //Constants
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    private Integer errorCommunication;
    private OnNoteGroupSentListener listenerContext;

    /**
     * Interface that determines the events of sending a student's final note
     */
    public interface OnNoteGroupSentListener {
        void onNoteGroupSentListener();
        void onNoteGroupSentErrorListener(String error);
        void onExpiredSession();
    }

    /**
     * With no listener set, the outcome is dropped.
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

        // Params are positional: [0] String auth token, [1] Double final mark, [2] Long
        // configuration subject id. A wrong type throws ClassCastException on the background
        // thread.
        String authToken = (String) param[0];

        /** NOTA FINAL DEL ALUMNO **/
        Double notaFinal = (Double)param[1];
        Long idConfigurationSubject = (Long) param[2];

        JSONObject jsonNote = null;
        String url = "";
        String response = RESPONSE_ERROR_COMMUNICATION;

        //Create JSON with the final note
        try{
            jsonNote = new JSONObject();
            // The id is sent under the key "idMateriaConf", not under its local variable name.
            jsonNote.put("idMateriaConf", idConfigurationSubject);
            jsonNote.put("notaFinal", notaFinal);

        } catch (Exception e){
            e.printStackTrace();
            // A partly built object is discarded, so a failure posts a null body rather than a
            // half-filled one.
            jsonNote = null;
        }

        //Setting data to WS
        CommunicationWS communicationWS = new CommunicationWS();
        url = "https://api.school-app.example/school/api/v1.0/profesor/asignatura/evaluacion/alumno/notaFinal";
        communicationWS.sendDataByPost(jsonNote, url, authToken);

        // Communication errors are checked before WS errors.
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

                // A 401 from either error kind goes to onExpiredSession instead of the error
                // callback. errorCommunication is null after a success and is read only on error
                // paths.
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else{
                    // The code is passed as text, for example "500".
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
