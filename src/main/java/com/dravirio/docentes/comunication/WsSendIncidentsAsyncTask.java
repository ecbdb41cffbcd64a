/*
 * Builds an incident JSON object from ten positional execute params, posts it to the incident
 * endpoint in the background and reports the result to an optional listener. Unlike the
 * model-based tasks, it assembles the body field by field instead of calling a toJSON method. The
 * POST outcome becomes one of three tags from the error flags of CommunicationWS. onPostExecute
 * uses that tag and the stored code to call the success, expired-session or error method of the
 * listener.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import org.json.JSONObject;

public class WsSendIncidentsAsyncTask extends AsyncTask<Object, String, String> {

    //Constants
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    /**
     * Internal result tags, matched with equalsIgnoreCase in onPostExecute.
     */
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Stores getError after a failed POST; unset after success.
     */
    private Integer errorCommunication;
    /**
     * Null means the send still runs but no callback fires.
     */
    private OnIncidentSentListener listenerContext;


    /**
     * Interface that determines the events of sending an incident
     */
    public interface OnIncidentSentListener {
        /**
         * Success callback; its name starts with a capital letter, unlike the other two methods.
         */
        void OnIncidentSentListener();
        void onIncidentSentErrorListener(String error);
        void onExpiredSession();
    }

    public void setListener(OnIncidentSentListener onSentNoteListener){
        listenerContext = onSentNoteListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String  doInBackground(Object... param) {

        // Ten positional params, in this order: token, family code, record number, stage, incident
        // type, description, protocol flag, year, centre id and employee id. Each cast must match
        // exactly: an int literal passed for slot 9 boxes to Integer and fails the Long cast.
        String authToken = (String) param[0];
        String codigoFamilia = (String) param[1];
        String nroExpediente = (String) param[2];
        String etapa = (String) param[3];
        String incencia = (String) param[4];
        String descripcion = (String) param[5];
        Boolean infoProtocolo = (Boolean) param[6];
        Integer year = (Integer) param[7];
        String idCentro = (String) param[8];
        Long idEmpleado = (Long) param[9];

        JSONObject jsonIncident = null;
        String url = "";
        String response = RESPONSE_ERROR_COMMUNICATION;

        //Create JSON with the incident data
        try{

            // With Android's org.json, put with a null value removes the key, so a null param is
            // left out of the body rather than sent as null.
            jsonIncident = new JSONObject();
            jsonIncident.put("codigoFamilia", codigoFamilia);
            jsonIncident.put("nroExpediente", nroExpediente);
            jsonIncident.put("etapa", etapa);
            jsonIncident.put("tipoInciencia", incencia);
            jsonIncident.put("descricion", descripcion);
            jsonIncident.put("infoProtocolo",infoProtocolo);
            jsonIncident.put("year", year);
            jsonIncident.put("idCentro", idCentro);
            // Keys are written as they appear here; changing one changes the request body the
            // endpoint receives.
            jsonIncident.put("idEmpleado",idEmpleado);

        } catch (Exception e){
            e.printStackTrace();
            // Resetting to null ensures a partly filled object is never posted; the null itself is
            // posted instead.
            jsonIncident = null;
        }

        //Send data to WS
        CommunicationWS communicationWS = new CommunicationWS();
        url = "https://api.school-app.example/school/api/v1.0/incidencia/profesores";
        communicationWS.sendDataByPost(jsonIncident, url, authToken);

        // The communication check wins over the server-error check; both keep the getError code.
        if(communicationWS.isErrorCommunication()){
            errorCommunication = communicationWS.getError();
            response = RESPONSE_ERROR_COMMUNICATION;
        }else if(communicationWS.isErrorWS()){
            errorCommunication = communicationWS.getError();
            response = RESPONSE_ERROR_WS;
        }else{
            response = RESPONSE_OK;
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        //Check if there has been problems
        if(response.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || response.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            //There was problems, call listener if exist
            if(null!=listenerContext){

                // 401 leads to onExpiredSession; other codes, for example 400, reach the error
                // callback as "400".
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else{
                    listenerContext.onIncidentSentErrorListener(""+errorCommunication);
                }

            }
        }else if(response.equalsIgnoreCase(RESPONSE_OK)) {

            //There was not problems, continue flow
            if(null!=listenerContext){
                listenerContext.OnIncidentSentListener();
            }
        }
    }

}
