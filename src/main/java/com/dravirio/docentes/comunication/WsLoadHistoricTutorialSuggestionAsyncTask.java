/*
 * Loads a student's past tutorials and suggestions through CommunicationWS.sendDataByGet off the
 * main thread and reports the outcome through a listener. doInBackground stores the parsed
 * TutorialSuggestionVo list or the CommunicationWS error code in fields and returns a status
 * string, and onPostExecute reads those fields on the main thread to choose one callback. Error
 * code 401 goes to onExpiredSession, other transport or server errors go to the error callback
 * with the numeric code as text, and a body that is not a JSON array goes to the error callback
 * with the parse status string itself. Callbacks are skipped when no listener is set.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.TutorialSuggestionVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tarea asincrona que nos permita obtener las sugerencias y tutorías historicas de un alumno.
 */
public class WsLoadHistoricTutorialSuggestionAsyncTask extends AsyncTask<Object, String, String> {

    /**
     * ==============================================================
     * INTERFAZ Y VARIABLES
     * ==============================================================
     */
    private static final String RESPONSE_OK                     = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION    = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS               = "response_communication_errorWS";
    /**
     * Unlike the other statuses, this string is passed to the listener as the error code.
     */
    private static final String RESPONSE_ERROR_PARSE            = "response_communication_errorParse";

    // Listener
    private OnTutorialLoadedListener listenerContext = null;

    public void setListener(OnTutorialLoadedListener listener){
        this.listenerContext = listener;
    }

    public interface OnTutorialLoadedListener{

        /**
         * A response body that could not be parsed as a JSON array goes to the error callback.
         */
        void onTutorialLoadedListener(List<TutorialSuggestionVo> tutorialSuggestionVoList);
        /**
         * The code is either a decimal number such as "500" or the literal RESPONSE_ERROR_PARSE
         * text, so handlers must accept both.
         */
        void onTutorialLoadedErrorListener(String code);
        void onExpiredSession();
    }


    // Variables
    private List<TutorialSuggestionVo> tutorialSuggestionVoList;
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

        String access_token = (String) params[0];

        // Construir la url
        Long studentId = (Long) params[1];
        String url = "https://api.teachers-app.example/app/api/v1.0/";
        // params[1] must be a Long; with 42L the path is "profesor/tutoria/alumno/42/historial",
        // and a null id throws NullPointerException on toString.
        url = url + String.format("profesor/tutoria/alumno/%s/historial", studentId.toString());

        // Almacena los parametros
        ArrayList parametros = new ArrayList();

        // Comunicamos
        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(parametros, url, access_token);

        // The transport check comes first, so it wins if both error flags are set, and the code is
        // saved for onPostExecute.
        if(communicationWS.isErrorCommunication()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else if (communicationWS.isErrorWS()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String jsonObjectTutorialSuggestions = communicationWS.getDataServer();

        // A parse failure returns RESPONSE_ERROR_PARSE, so the error callback runs instead of the
        // success callback.
        try {
            // Respuesta OK
            JSONArray reader = new JSONArray(jsonObjectTutorialSuggestions);
            this.tutorialSuggestionVoList = TutorialSuggestionVo.fromJson(reader);
        } catch (JSONException e) {
            e.printStackTrace();
            this.tutorialSuggestionVoList = null;
            // errorCommunication is not set on this path, and the parse branch of onPostExecute
            // does not read it.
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

                // A 401 is treated as an expired session rather than as a plain error.
                if(errorCommunication == 401) this.listenerContext.onExpiredSession();
                else this.listenerContext.onTutorialLoadedErrorListener(errorCommunication + "");
            }

            // Devolvemos los datos
        } else if(result.equalsIgnoreCase(RESPONSE_OK)) {

            if (this.listenerContext != null) {
               this.listenerContext.onTutorialLoadedListener(this.tutorialSuggestionVoList);
            }
        } else if(result.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {
            if (this.listenerContext != null) {
                this.listenerContext.onTutorialLoadedErrorListener(RESPONSE_ERROR_PARSE);
            }
        }
    }

}
