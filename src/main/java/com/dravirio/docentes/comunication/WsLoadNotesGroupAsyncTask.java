package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.NoteTestStudentVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tarea asincrona que nos permita obtener las notas de una clase dado un idTest.
 */
public class WsLoadNotesGroupAsyncTask extends AsyncTask<Object, String, String> {

    /**
     * ==============================================================
     * INTERFAZ Y VARIABLES
     * ==============================================================
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_PARSE = "response_communication_errorParse";

    // Listener
    private OnNotesLoadedListener listenerContext = null;

    /**
     * Only one listener is kept. A later call replaces it, and with none set results are dropped.
     */
    public void setListener(OnNotesLoadedListener listener){
        this.listenerContext = listener;
    }

    public interface OnNotesLoadedListener{

        /**
         * A body that could not be parsed as a JSON array goes to the error callback.
         */
        void onNotesLoadedListener(List<NoteTestStudentVo> noteTestStudentVoList);
        void onNotesLoadedErrorListener(String code);
        void onExpiredSession();
    }


    // Variables
    private List<NoteTestStudentVo> noteTestStudentVoList;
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
     * params[0] and params[1] must both be Strings, the access token and the test id; another
     * type throws ClassCastException.
     */
    @Override
    protected String doInBackground(Object... params) {

        // Obtiene el access token
        String access_token = (String) params[0];

        // Construir la url
        String idTest = (String) params[1];
        String url = "https://api.teachers-app.example/app/api/v1.0/";
        // With idTest "33" the path becomes "profesor/asignaturas/prueba/33".
        url = url + String.format("profesor/asignaturas/prueba/%s", idTest);

        // Almacena los parametros
        ArrayList parametros = new ArrayList();

        // Comunicamos
        CommunicationWS cwsLoadNotes = new CommunicationWS();
        cwsLoadNotes.sendDataByGet(parametros, url, access_token);

        // A communication error is checked first and wins if both flags are set. The code is kept
        // for onPostExecute.
        if(cwsLoadNotes.isErrorCommunication()){
            errorCommunication = cwsLoadNotes.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else if (cwsLoadNotes.isErrorWS()){
            errorCommunication = cwsLoadNotes.getError();
            return RESPONSE_ERROR_WS;
        }

        String jsonObjectNotes = cwsLoadNotes.getDataServer();

        // A parse failure returns RESPONSE_ERROR_PARSE, so the error callback runs instead.
        try {
            // Respuesta OK
            JSONArray reader = new JSONArray(jsonObjectNotes);
            this.noteTestStudentVoList = NoteTestStudentVo.fromJson(reader);
        } catch (JSONException e) {
            e.printStackTrace();
            this.noteTestStudentVoList = null;
            return RESPONSE_ERROR_PARSE;
        }



        return RESPONSE_OK;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Error de conexión o acceso denegado
        if(result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (this.listenerContext != null) {

                // errorCommunication is unboxed here; both error returns set it. A 401 goes to
                // onExpiredSession; other codes are sent as text, so 500 becomes "500".
                if(errorCommunication == 401) this.listenerContext.onExpiredSession();
                else this.listenerContext.onNotesLoadedErrorListener(errorCommunication + "");
            }

            // Devolvemos los datos
        } else if(result.equalsIgnoreCase(RESPONSE_OK)) {

            if (this.listenerContext != null) {

               this.listenerContext.onNotesLoadedListener(this.noteTestStudentVoList);
            }
        } else if(result.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {
            if (this.listenerContext != null) {
                this.listenerContext.onNotesLoadedErrorListener(RESPONSE_ERROR_PARSE);
            }
        }
    }

}
