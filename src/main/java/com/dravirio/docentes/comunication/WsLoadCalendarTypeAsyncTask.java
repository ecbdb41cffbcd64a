/*
 * Fetches the teacher's schedule calendars from the web service in the background and delivers
 * them as CalendarTypeVo objects to a listener on the UI thread. The token is the only input, and
 * it is used both for authentication and as the only parameter. doInBackground stores either the
 * error code or the parsed list in fields and returns a status string. onPostExecute reads that
 * string and those fields to choose a success, error or expired-session callback.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.CalendarTypeVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadCalendarTypeAsyncTask extends AsyncTask<String, String, String> {
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnCalendarTypeLoadedListener listenerContext;
    private List<CalendarTypeVo> calendarTypeVoList;
    /**
     * Filled from CommunicationWS only when the request fails; onPostExecute reads it only on the
     * error paths.
     */
    private Integer errorCommunication;

    public void setListener(OnCalendarTypeLoadedListener listenerContext){
        this.listenerContext = listenerContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
        // Only params[0] is read; the endpoint takes no path parameters.
        String token = params[0];

        // Url para obtener los calendarios
        String URL = "https://api.edu-portal.example/portal/api/v1.0/" + "profesor/scheduleCalendar";


        // Peticion de enviar datos al server
        CommunicationWS communicationWS = new CommunicationWS();
        List postParameters = new ArrayList();
        // Envio peticion al servidor
        communicationWS.sendDataByGet(postParameters, URL, token);

        // Si fue procesada la peticion
        if(communicationWS.isErrorCommunication()){
            // Communication errors take priority over web-service errors when both flags are set.
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }else if(communicationWS.isErrorWS()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }else{
            // Respuesta del server
            String calendarTypeJson = communicationWS.getDataServer();
            // Transforma String a JsonArray
            try {
                JSONArray jsonArray = new JSONArray(calendarTypeJson);
                calendarTypeVoList = CalendarTypeVo.fromJson(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures are not reported as errors; RESPONSE_OK follows and the listener
                // receives null.
                calendarTypeVoList = null;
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
                // A 401 code ends the session instead of showing an error; any other code is
                // passed on as its decimal text.
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else {
                    listenerContext.onCalendarTypeLoadedErrorListener("" + errorCommunication);
                }
            }
            //Encaso de obtener respuesta del WS
        }else if(response.equalsIgnoreCase(RESPONSE_OK)){
            if(listenerContext != null) {
                listenerContext.onCalendarTypeLoadedListener(calendarTypeVoList);
            }
        }
    }

    /**
     * Implemented by the caller and set through setListener; with no listener, results are
     * dropped.
     */
    public interface OnCalendarTypeLoadedListener {
        public void onCalendarTypeLoadedListener(List<CalendarTypeVo> calendarTypeVoList);
        public void onCalendarTypeLoadedErrorListener(String error);
        public void onExpiredSession();
    }
}
