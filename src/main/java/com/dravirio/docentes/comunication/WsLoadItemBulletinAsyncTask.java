package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dravirio.docentes.models.BulletinItemsVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tarea asincrona que nos permita obtener los impresos que tiene una clase de alumnos
 */
public class WsLoadItemBulletinAsyncTask extends AsyncTask<String, String, String> {

    /**
     * ==============================================================
     * INTERFAZ Y VARIABLES
     * ==============================================================
     */
    private static final String RESPONSE_OK                     = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION    = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS               = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_PARSE            = "response_communication_errorParse";

    // Listener
    private OnBulletinItemsLoadedListener listenerContext = null;

    /**
     * Only one listener is kept. A later call replaces it, and with none set results are dropped.
     */
    public void setListener(OnBulletinItemsLoadedListener listener){
        this.listenerContext = listener;
    }

    public interface OnBulletinItemsLoadedListener{

        /**
         * A JSONException from parsing or the debug logging below goes to the error callback.
         */
        void onBulletinItemsLoadedListener(List<BulletinItemsVo> bulletinItemsVoList);
        void onBulletinItemsLoadedErrorListener(String code);
        void onExpiredSession();
    }

    // Variable global
    private List<BulletinItemsVo> bulletinItemsVoList;
    private Integer errorCommunication;
    private Context context;

    public WsLoadItemBulletinAsyncTask(Context context){
        this.context = context;
    }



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

        // Almacena los parametros
        ArrayList parametros = new ArrayList();

        // Construimos la url
        String url = "https://api.teachers-app.example/app/api/v1.0/";
        // params[1] to params[4] fill the four path segments in order, so at least five params are
        // required. With "3", "12", "2", "1" the path becomes "boletinIngles/3/12/2/1".
        url = url + String.format("boletinIngles/%s/%s/%s/%s", params[1], params[2], params[3], params[4]);

        // Comunicamos
        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(parametros, url, access_token);

        // A communication error is checked before a WS error, and both keep the code for
        // onPostExecute.
        if(communicationWS.isErrorCommunication()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else if (communicationWS.isErrorWS()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String jsonObject = communicationWS.getDataServer();

        try {
            // Respuesta OK
            JSONArray jsonArray = new JSONArray(jsonObject);

            // The list is built before the logging loop. If an element is not a JSON object,
            // getJSONObject throws into the catch, which sets the built list back to null and
            // reports RESPONSE_ERROR_PARSE.
            this.bulletinItemsVoList = BulletinItemsVo.fromJson(jsonArray);

            // DEBUG
            Log.i("WsLoadItemBulletin", " -----------------------------");

            // Every element is written to logcat at info level, followed by a blank line.
            for(int i = 0; i < jsonArray.length(); i++) {
                Log.i("WsLoadItemBulletin", i + " --> " + jsonArray.getJSONObject(i));
                Log.i("WsLoadItemBulletin", " ");
            }

            Log.i("WsLoadItemBulletin", " -----------------------------");


        } catch (JSONException e) {
            e.printStackTrace();
            this.bulletinItemsVoList = null;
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

                // errorCommunication is unboxed here and is set on both error paths. A 401 means
                // the session expired; other codes are passed as text, e.g. "500".
                if(errorCommunication == 401) this.listenerContext.onExpiredSession();
                else this.listenerContext.onBulletinItemsLoadedErrorListener(errorCommunication + "");
            }

            // Devolvemos los datos
        } else if(result.equalsIgnoreCase(RESPONSE_OK)) {

            // A parse failure does not reach here; it goes to the error callback below.
            if (this.listenerContext != null) {
               this.listenerContext.onBulletinItemsLoadedListener(this.bulletinItemsVoList);
            }
        } else if(result.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {
            if (this.listenerContext != null) {
                this.listenerContext.onBulletinItemsLoadedErrorListener(RESPONSE_ERROR_PARSE);
            }
        }
    }

}
