/*
 * Fetches the calendar events of one schedule between two dates from the web service on a
 * background thread, then reports the outcome to a listener on the UI thread. doInBackground
 * builds a GET URL from its params and sends it through CommunicationWS. It then either records
 * the error code or parses the body into EventVo objects, and returns a status string that picks
 * the callback onPostExecute fires. The error code and the parsed list live in fields, which carry
 * data from the background step to the UI-thread step. Register the listener with setListener
 * before the task finishes, or the outcome is silently discarded.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.EventVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadCalendarEventAsyncTask extends AsyncTask<String, String, String> {
    /**
     * Status tokens returned by doInBackground and matched in onPostExecute ignoring case; they
     * only need to stay distinct from each other.
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnCalendarEventLoadedListener listenerContext;
    private List<EventVo> eventVoList;
    /**
     * Set only on the two error paths, from CommunicationWS.getError().
     */
    private Integer errorCommunication;

    public void setListener(OnCalendarEventLoadedListener listenerContext){
        this.listenerContext = listenerContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
        // Params must come in the order token, schedule id, start date, end date. All four are
        // required, or indexing the array fails.
        String token = params[0];
        String idSchedule = params[1];
        String dateIni = params[2];
        String dateFin = params[3];

        // Url para obtener los eventos del calendario
        String URL = "https://api.edu-portal.example/portal/api/v1.0/"
                + String.format("profesor/scheduleCalendar/%s/events/%s/%s",idSchedule,dateIni,dateFin);

        // Peticion de enviar datos al server
        CommunicationWS communicationWS = new CommunicationWS();
        // Stays empty: a GET request carries its data in the URL path, here the schedule id and
        // both dates.
        List postParameters = new ArrayList();
        // Envio peticion al servidor
        communicationWS.sendDataByGet(postParameters, URL, token);

        // Si fue procesada la peticion
        if(communicationWS.isErrorCommunication()){
            // The communication check runs first, so if both error flags are set the task reports
            // RESPONSE_ERROR_COMMUNICATION.
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }else if(communicationWS.isErrorWS()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }else{
            // Respuesta del server
            String eventJson = communicationWS.getDataServer();
            // Transforma String a JsonArray
            try {
                JSONArray jsonArray = new JSONArray(eventJson);
                eventVoList = EventVo.fromJson(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not a JSON array still falls through to RESPONSE_OK, so the
                // success callback receives a null list.
                eventVoList = null;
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
                // Example: a code of 401 calls onExpiredSession, while 500 calls the error
                // callback with the text "500".
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else {
                    listenerContext.onCalendarEventLoadedErrorListener("" + errorCommunication);
                }
            }
            //Encaso de obtener respuesta del WS
        }else if(response.equalsIgnoreCase(RESPONSE_OK)){
            if(listenerContext != null) {
                listenerContext.onCalendarEventLoadedListener(eventVoList);
            }
        }
    }

    /**
     * Callbacks run on the UI thread; exactly one of them fires per run, and only when a listener
     * is set.
     */
    public interface OnCalendarEventLoadedListener {
        public void onCalendarEventLoadedListener(List<EventVo> calendarTypeVoList);
        public void onCalendarEventLoadedErrorListener(String error);
        public void onExpiredSession();
    }
}
