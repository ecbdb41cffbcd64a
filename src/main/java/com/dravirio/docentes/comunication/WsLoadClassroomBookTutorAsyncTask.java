package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.ClassroomBookEntryVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the classroom book entries of one student in the tutor view, by student id. The result is
 * delivered to the listener on the UI thread.
 */
public class WsLoadClassroomBookTutorAsyncTask extends AsyncTask<String, String, String> {
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_PARSE = "response_communication_errorParse";

    private OnLoadedClassroomBookListener listenerContext;
    private List<ClassroomBookEntryVo> entryVoList;
    private Integer errorCommunication;

    public void setListener(OnLoadedClassroomBookListener listenerContext){
        this.listenerContext = listenerContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
        // Params must come in the order token, student id. Any further params are ignored.
        String token = params[0];
        String idStudent = params[1];
        // Url para obtener el libro de aula del tutor
        String URL = "https://api.edu-portal.example/portal/api/v1.0/" + String.format("profesor/libroAula/tutor/%s",idStudent);
        // Peticion de enviar datos al server
        CommunicationWS communicationWS = new CommunicationWS();
        List postParameters = new ArrayList();
        // Envio peticion al servidor
        communicationWS.sendDataByGet(postParameters, URL, token);
        // Si fue procesada la peticion
        if(communicationWS.isErrorCommunication()){
            // The error code is stored before returning so that onPostExecute can tell a 401 from
            // other failures.
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }else if(communicationWS.isErrorWS()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }else{
            // Respuesta del server
            String classroomBookJson = communicationWS.getDataServer();
            // Transforma String a JsonArray
            try {
                // A parse failure is printed and reported to the listener as an error.
                JSONArray jsonArray = new JSONArray(classroomBookJson);
                entryVoList = ClassroomBookEntryVo.fromJson(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                entryVoList = null;
                return RESPONSE_ERROR_PARSE;
            }
        }
        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // Error de comunicacion con en server
        if(response.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || response.equalsIgnoreCase(RESPONSE_ERROR_WS)){
            if(listenerContext != null) {
                // A 401 is reported as an expired session. Other codes reach the error callback as
                // text, so 500 becomes "500".
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else {
                    listenerContext.onLoadedClassroomBookErrorListener("" + errorCommunication);
                }
            }
            //Encaso de obtener respuesta del WS
        }else if(response.equalsIgnoreCase(RESPONSE_ERROR_PARSE)){
            if(listenerContext != null) {
                listenerContext.onLoadedClassroomBookErrorListener(RESPONSE_ERROR_PARSE);
            }
        }else if(response.equalsIgnoreCase(RESPONSE_OK)){
            if(listenerContext != null) {
                listenerContext.onLoadedClassroomBookListener(entryVoList);
            }
        }
    }

    /**
     * No callback fires if no listener was set before the task finished.
     */
    public interface OnLoadedClassroomBookListener {
        void onLoadedClassroomBookListener(List<ClassroomBookEntryVo> entryVoList);
        void onLoadedClassroomBookErrorListener(String error);
        void onExpiredSession();
    }
}
