/*
 * Loads the single assessment test of one class in one centre through
 * CommunicationWS.sendDataByGet off the main thread and passes it to a listener as a MockExamVo.
 * Unlike the list tasks, it parses the body as one JSON object. doInBackground leaves the object
 * or the CommunicationWS error code in fields and returns a status string, and onPostExecute reads
 * them on the main thread to pick the callback, sending 401 to onExpiredSession. A body that is
 * not a JSON object still ends as RESPONSE_OK with a null value.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.MockExamVo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarea asincrona que nos permita obtener la prueba de evaluación de una clase en un centro.
 */
public class WsLoadMockExamByGroupAsyncTask extends AsyncTask<String, String, String> {

    /**
     * ==============================================================
     * INTERFAZ Y VARIABLES
     * ==============================================================
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private Context context;

    public WsLoadMockExamByGroupAsyncTask(Context context){
        this.context = context;
    }

    // Listener
    private OnMockExamLoadedListener listenerContext = null;

    public void setListener(OnMockExamLoadedListener listener){
        this.listenerContext = listener;
    }

    public interface OnMockExamLoadedListener{

        /**
         * mockExamVo is null when the body could not be parsed, since that path still reports
         * success.
         */
        void onMockExamLoadedListener(MockExamVo mockExamVo);
        void onMockExamLoadedErrorListener(String code);
        void onExpiredSession();
    }

    // Variables
    private MockExamVo mockExamVo;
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

    /**
     * Reads three String params in this order: the access token, the centre id and the class id.
     */
    @Override
    protected String doInBackground(String... params) {

        // Obtiene el access token
        String access_token = params[0];

        // Construir la url
        String idCenter = params[1];
        String claseId = params[2];
        String url = "https://api.teachers-app.example/app/api/v1.0/";
        // With idCenter "5" and claseId "8" the path becomes
        // "settings/5/boletinIngles/mockExams/8".
        url = url + String.format("settings/%s/boletinIngles/mockExams/%s", idCenter, claseId);

        // Almacena los parametros
        ArrayList parametros = new ArrayList();

        // Comunicamos
        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(parametros, url, access_token);

        // The transport failure is tested first and wins when both flags are set; either way the
        // code is kept for onPostExecute.
        if(communicationWS.isErrorCommunication()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else if (communicationWS.isErrorWS()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String jsonObjectMockExam = communicationWS.getDataServer();

        try {
            // Respuesta OK
            JSONObject reader = new JSONObject(jsonObjectMockExam);
            this.mockExamVo = MockExamVo.fromJson(reader);
        } catch (JSONException e) {
            e.printStackTrace();
            // The method still falls through to return RESPONSE_OK below.
            this.mockExamVo = null;
        }



        return RESPONSE_OK;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Error de conexión o acceso denegado
        if(result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (this.listenerContext != null) {

                // A 401 is reported as an expired session; other codes go out as decimal text,
                // such as "404".
                if(errorCommunication == 401) this.listenerContext.onExpiredSession();
                else this.listenerContext.onMockExamLoadedErrorListener(errorCommunication + "");
            }

        // Mostramos los datos en la UI
        } else if(result.equalsIgnoreCase(RESPONSE_OK)) {

            if (this.listenerContext != null) {

               // Delivered whether parsing succeeded or not, so the value can be null.
               this.listenerContext.onMockExamLoadedListener(this.mockExamVo);
            }
        }
    }

}
