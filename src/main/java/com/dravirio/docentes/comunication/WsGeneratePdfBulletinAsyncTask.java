/*
 * Requests generation of a bulletin document for one group, subject, term and bulletin number, and
 * tells a listener whether the server call worked. doInBackground builds the path from five String
 * params and sends an authenticated GET. onPostExecute, on the UI thread, maps the returned marker
 * to a callback: 401 goes to onExpiredSession, other error codes go to the error callback as text,
 * and success sends no data. With no listener set the result is dropped.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

public class WsGeneratePdfBulletinAsyncTask extends AsyncTask<String, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private Context context;
    private OnGeneratedPdfListener listenerContext;
    /**
     * Holds the CommunicationWS error code, set only on the two error paths.
     */
    private Integer errorCommunication;

    public WsGeneratePdfBulletinAsyncTask(Context context) {
        this.context = context;
    }

    public interface OnGeneratedPdfListener {
        void onGeneratedPdfListener();
        void onGeneratedPdfErrorListener(String error);
        void onExpiredSession();
    }

    public void setListener(OnGeneratedPdfListener listener){
        this.listenerContext = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String response;
        // Five Strings in order: token, group id, subject id, term, bulletin number; fewer throw
        // ArrayIndexOutOfBoundsException.
        String token = params[0];
        String idGroup = params[1];
        String idSubject = params[2];
        String term = params[3];
        String numBulletin = params[4];

        // e.g. ("7","12","2","1") gives boletinIngles/7/12/2/1/doc.
        String service = String.format("boletinIngles/%s/%s/%s/%s/doc",idGroup, idSubject, term, numBulletin);


        String url = "https://api.teacher-portal.example/portal/api/v1.0/" + service;
        // Empty list: everything the server needs is in the path.
        ArrayList listParams = new ArrayList();

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(listParams, url, token);


        // Only the error flags are inspected; the body of a successful reply is never read.
        if(communicationWS.isErrorCommunication()) {
            errorCommunication = communicationWS.getError();
            response = RESPONSE_ERROR_COMMUNICATION;
        }else if(communicationWS.isErrorWS()){
            //ERROR DE LA WS
            errorCommunication = communicationWS.getError();
            response = RESPONSE_ERROR_WS;
        }else{
            //OK
            response = RESPONSE_OK;
        }



        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if(listenerContext != null) {
                // 401: sesión expirada
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                } else {
                    // e.g. code 500 reaches the listener as "500".
                    listenerContext.onGeneratedPdfErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if(listenerContext != null){
                // No document data is handed over, only the fact that the call succeeded.
                listenerContext.onGeneratedPdfListener();
            }
        }
    }
}
