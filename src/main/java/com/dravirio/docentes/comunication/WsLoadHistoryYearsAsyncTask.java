/*
 * Fetches the year history from the settings endpoint off the main thread, stores the raw JSON
 * array in StateStorage and saves it, then turns the array into a map for the listener.
 * doInBackground writes the map or the error code to fields that onPostExecute reads to choose a
 * callback, with 401 mapped to onExpiredSession. A body that fails to parse still ends as
 * RESPONSE_OK, so the success callback may receive null.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.YearVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tarea asincrona que nos permita obtener de los cursos o años que está activa la aplicación.
 */
public class WsLoadHistoryYearsAsyncTask extends AsyncTask<String, String, String> {

    /**
     * ==============================================================
     * INTERFAZ Y VARIABLES
     * ==============================================================
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    /**
     * Kept for StateStorage.getInstance and saveState, both called from the worker thread.
     */
    private Context context;

    public WsLoadHistoryYearsAsyncTask(Context context){
        this.context = context;
    }

    // Listener
    private OnYearsLoadedListener listenerContext = null;

    public void setListener(OnYearsLoadedListener listener){
        this.listenerContext = listener;
    }

    public interface OnYearsLoadedListener{

        /**
         * historyYears is null when the body could not be parsed, because that path still reports
         * success.
         */
        void onYearsLoadedListener(Map<String, String> historyYears);
        void onYearsLoadedErrorListener(String code);
        void onExpiredSession();
    }

    // Variables
    private Map<String, String> historyYears;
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
     * Only params[0], the access token, is read; the url has no path parameters.
     */
    @Override
    protected String doInBackground(String... params) {

        // Obtiene el access token
        String access_token = params[0];

        // Almacena los parametros
        ArrayList parametros = new ArrayList();

        // Comunicamos
        String url = "https://api.teachers-app.example/app/api/v1.0/settings/year/history";
        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(parametros, url, access_token);

        // The transport check runs first, so it wins when both flags are set.
        if(communicationWS.isErrorCommunication()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else if (communicationWS.isErrorWS()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String jsonObjectHistoryYear = communicationWS.getDataServer();

        try {
            // Respuesta OK
            JSONArray jsonArray = new JSONArray(jsonObjectHistoryYear);

            // Actualizamos los años
            StateStorage stateStorage = StateStorage.getInstance(context);
            // Storage is written before mapFromJson runs: a body that is not a JSON array leaves
            // storage untouched, but if mapFromJson throws, the array is already saved while the
            // callback gets null.
            stateStorage.setHistoryYears(jsonArray);
            stateStorage.saveState(context);


            this.historyYears = YearVo.mapFromJson(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            this.historyYears = null;
        }

        // Returned after both success and parse failure, so only transport and server errors reach
        // the error callback.
        return RESPONSE_OK;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Error de conexión o acceso denegado
        if(result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (this.listenerContext != null) {

                // A 401 means an expired session; any other code reaches the listener as decimal
                // text.
                if(errorCommunication == 401) this.listenerContext.onExpiredSession();
                else this.listenerContext.onYearsLoadedErrorListener(errorCommunication + "");
            }

        // Mostramos los datos en la UI
        } else if(result.equalsIgnoreCase(RESPONSE_OK)) {

            if (this.listenerContext != null) {

               this.listenerContext.onYearsLoadedListener(this.historyYears);
            }
        }
    }
}
