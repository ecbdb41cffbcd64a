/*
 * Loads the teacher's notification inbox through CommunicationWS.sendDataByGet off the main
 * thread, keeps a copy in StateStorage and hands a NotificationsVo list to a listener.
 * doInBackground parses the body first and only then writes the raw array to storage and saves it.
 * On a parse failure it resets the stored inbox and delivers an empty list instead. It keeps the
 * list or the error code in fields and returns a status string that onPostExecute reads on the
 * main thread, with 401 mapped to onExpiredSession. Transport and server errors leave storage
 * unchanged.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.NotificationsVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tarea asincrona que nos permita obtener las últimas notificaciones enviadas al
 * empleado.
 */
public class WsLoadNotificationsByEmployedAsyncTask extends AsyncTask<String, String, String> {

    /**
     * ==============================================================
     * INTERFAZ Y VARIABLES
     * ==============================================================
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    /**
     * Needed by StateStorage.getInstance and saveState, both called on the worker thread.
     */
    private Context context;

    public WsLoadNotificationsByEmployedAsyncTask(Context context){
        this.context = context;
    }

    // Listener
    private OnNotificationsLoadedListener listenerContext = null;

    public void setListener(OnNotificationsLoadedListener listener){
        this.listenerContext = listener;
    }

    public interface OnNotificationsLoadedListener{

        /**
         * On a parse failure the list is empty rather than null, and the call still goes to this
         * success callback.
         */
        void onNotificationsLoadedListener(List<NotificationsVo> notificationsVoList);
        void onNotificationsLoadedErrorListener(String code);
        void onExpiredSession();
    }

    // Variables
    private List<NotificationsVo> notificationsVo;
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
    protected String doInBackground(String... params) {

        // Obtiene el access token
        String access_token = params[0];

        // Construir la url
        String url = "https://api.teachers-app.example/app/api/v1.0/notificaciones/profesor/inbox";

        // Almacena los parametros
        ArrayList parametros = new ArrayList();

        // Comunicamos
        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(parametros, url, access_token);

        // The transport check comes first and wins when both flags are set; these early returns
        // skip every storage write.
        if(communicationWS.isErrorCommunication()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else if (communicationWS.isErrorWS()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String jsonObjectNotifications = communicationWS.getDataServer();

        try {
            // Respuesta OK
            JSONArray jsonArray = new JSONArray(jsonObjectNotifications);

            // Parsing happens before storage is touched, so if fromJson throws, the stored inbox
            // is reset rather than replaced.
            this.notificationsVo = NotificationsVo.fromJson(jsonArray);

            // Actualizamos las notificaciones inbox
            StateStorage stateStorage = StateStorage.getInstance(context);
            stateStorage.setNotificationInbox(jsonArray);
            stateStorage.saveState(context);

        } catch (JSONException e) {
            e.printStackTrace();
            this.notificationsVo = new ArrayList<>();

            // Vaciamos el caché
            StateStorage stateStorage = StateStorage.getInstance(context);
            // Storage is saved right after the reset, in the same way as on success.
            stateStorage.setNotificationInbox(null);
            stateStorage.saveState(context);
        }

        // Reached after parse failures too, so only transport and server errors use the error
        // callback.
        return RESPONSE_OK;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Error de conexión o acceso denegado
        if(result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (this.listenerContext != null) {

                if(errorCommunication == 401) this.listenerContext.onExpiredSession();
                else this.listenerContext.onNotificationsLoadedErrorListener(errorCommunication + "");
            }

        // Mostramos los datos en la UI
        } else if(result.equalsIgnoreCase(RESPONSE_OK)) {

            if (this.listenerContext != null) {

               this.listenerContext.onNotificationsLoadedListener(this.notificationsVo);
            }
        }
    }
}
