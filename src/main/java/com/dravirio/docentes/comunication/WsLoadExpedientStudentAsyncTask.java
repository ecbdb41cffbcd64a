/*
 * Fetches one student's expedient from the teacher API through CommunicationWS.sendDataByGet on
 * AsyncTask's worker thread, then hands the result to a listener on the main thread.
 * doInBackground leaves the parsed ExpedientSubjectVo list or the error code in fields and returns
 * a status string, which onPostExecute reads to pick the callback. A 401 code becomes
 * onExpiredSession instead of the error callback. If no listener is set by the time onPostExecute
 * runs, the outcome is dropped.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.ExpedientSubjectVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tarea asincrona que nos permita obtener un expediente (notas previas) de un alumno.
 */
public class WsLoadExpedientStudentAsyncTask extends AsyncTask<Object, String, String> {

    /**
     * ==============================================================
     * INTERFAZ Y VARIABLES
     * ==============================================================
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    /**
     * These status strings only travel from doInBackground to onPostExecute; the listener never
     * sees them.
     */
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    // Listener
    private OnExpedientLoadedListener listenerContext = null;

    public void setListener(OnExpedientLoadedListener listener){
        this.listenerContext = listener;
    }

    public interface OnExpedientLoadedListener{

        void onExpedientLoadedListener(List<ExpedientSubjectVo> expedientSubjectVoList);
        /**
         * The code is the CommunicationWS error number as decimal text, so 500 becomes "500"; 401
         * never arrives here.
         */
        void onExpedientLoadedErrorListener(String code);
        void onExpiredSession();
    }


    // Variables
    private List<ExpedientSubjectVo> expedientSubjectVo;
    /**
     * Set only on the failure paths and read by onPostExecute, where a value of 401 selects
     * onExpiredSession.
     */
    private Integer errorCommunication;



    /**
     * ==============================================================
     * MÉTODOS
    * ==============================================================
    */


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {

        // Both params are cast to String, so any other argument type throws ClassCastException on
        // the worker thread.
        String access_token = (String) params[0];

        // Construir la url
        String alumnoId = (String) params[1];
        String url = "https://api.teachers-app.example/app/api/v1.0/";
        // With alumnoId "12" the path is "profesor/alumnos/12/expediente"; the id is inserted as
        // given.
        url = url + String.format("profesor/alumnos/%s/expediente", alumnoId);

        // Almacena los parametros
        ArrayList parametros = new ArrayList();

        // Comunicamos
        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(parametros, url, access_token);

        // The transport failure is checked before the server failure, so the communication status
        // wins if both flags are set.
        if(communicationWS.isErrorCommunication()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else if (communicationWS.isErrorWS()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String jsonObjectExpedientSubjects = communicationWS.getDataServer();

        // A body that is not a JSON array returns RESPONSE_ERROR_WS with the code from the
        // communication, so the error callback fires.
        try {
            // Respuesta OK
            JSONArray reader = new JSONArray(jsonObjectExpedientSubjects);
            this.expedientSubjectVo = ExpedientSubjectVo.fromJson(reader);
        } catch (JSONException e) {
            e.printStackTrace();
            this.expedientSubjectVo = null;
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }



        return RESPONSE_OK;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Error de conexión o acceso denegado
        if(result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (this.listenerContext != null) {

                if(errorCommunication == 401) this.listenerContext.onExpiredSession();
                else this.listenerContext.onExpedientLoadedErrorListener(errorCommunication + "");
            }

            // Devolvemos los datos
        } else if(result.equalsIgnoreCase(RESPONSE_OK)) {

            if (this.listenerContext != null) {

               // Only the RESPONSE_OK path gets here, so the list is the one fromJson built.
               this.listenerContext.onExpedientLoadedListener(this.expedientSubjectVo);
            }
        }
    }

}
