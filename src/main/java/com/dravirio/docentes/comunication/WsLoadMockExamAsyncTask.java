/*
 * Loads the assessment tests of one course through CommunicationWS.sendDataByGet off the main
 * thread and delivers them as a MockExamVo list through a listener. doInBackground leaves the list
 * or the CommunicationWS error code in fields and returns a status string that onPostExecute
 * matches on the main thread. Error 401 calls onExpiredSession, and any other error calls the
 * error callback with the code as text. A body that is not a JSON array still yields RESPONSE_OK
 * with a null list.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.MockExamVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tarea asincrona que nos permita obtener las pruebas de evaluación del curso especificado.
 */
public class WsLoadMockExamAsyncTask extends AsyncTask<String, String, String> {

    /**
     * ==============================================================
     * INTERFAZ Y VARIABLES
     * ==============================================================
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private Context context;

    public WsLoadMockExamAsyncTask(Context context){
        this.context = context;
    }

    // Listener
    private OnMockExamLoadedListener listenerContext = null;

    public void setListener(OnMockExamLoadedListener listener){
        this.listenerContext = listener;
    }

    public interface OnMockExamLoadedListener{

        /**
         * mockExamVoList may be null, because a parse failure still reports success.
         */
        void onMockExamLoadedListener(List<MockExamVo> mockExamVoList);
        void onMockExamLoadedErrorListener(String code);
        void onExpiredSession();
    }

    // Variables
    private List<MockExamVo> mockExamVoList;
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
     * params[0] is the access token and params[1] is the course id inserted into the path.
     */
    @Override
    protected String doInBackground(String... params) {

        // Obtiene el access token
        String access_token = params[0];

        // Construimos la URL
        String cursoId = params[1];
        String url = "https://api.teachers-app.example/app/api/v1.0/";
        // With cursoId "7" the path is "settings/7/boletinIngles/mockExams".
        url = url + String.format("settings/%s/boletinIngles/mockExams", cursoId);

        // Almacena los parametros
        ArrayList parametros = new ArrayList();

        // Comunicamos
        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(parametros, url, access_token);

        // The transport check runs before the server check, so it wins when both are set, and the
        // error code is kept for onPostExecute.
        if(communicationWS.isErrorCommunication()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else if (communicationWS.isErrorWS()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String jsonObjectMockExams = communicationWS.getDataServer();

        try {
            // Respuesta OK
            JSONArray reader = new JSONArray(jsonObjectMockExams);
            this.mockExamVoList = MockExamVo.fromJson(reader);
        } catch (JSONException e) {
            e.printStackTrace();
            // The null list is still delivered through the success callback, since RESPONSE_OK
            // follows.
            this.mockExamVoList = null;
        }

        return RESPONSE_OK;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Error de conexión o acceso denegado
        if(result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (this.listenerContext != null) {

                // Only the error branches read errorCommunication, which both failure paths in
                // doInBackground set.
                if(errorCommunication == 401) this.listenerContext.onExpiredSession();
                else this.listenerContext.onMockExamLoadedErrorListener(errorCommunication + "");
            }

        // Mostramos los datos en la UI
        } else if(result.equalsIgnoreCase(RESPONSE_OK)) {

            if (this.listenerContext != null) {

               // Runs for real data and for parse failures alike.
               this.listenerContext.onMockExamLoadedListener(this.mockExamVoList);
            }
        }
    }
}
