/*
 * Fetches the e-mail addresses linked to a family id with an authorized GET and passes them to a
 * listener on the UI thread. doInBackground builds the address from the id, sends the request and
 * parses the JSON array reply into emailList, or it records the error code. onPostExecute turns
 * the returned tag into one callback, and 401 is treated as an expired session.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadEmailFamilyAsyncTask extends AsyncTask<Object, String, String> {


    // ---------------------------------------------------------------------------------------------
    // OK & ERROR RESULTS
    // ---------------------------------------------------------------------------------------------

    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private OnEmailLoadedListener listenerContext;
    /**
     * Stays null both for an empty reply array and for a reply that cannot be parsed; otherwise it
     * holds the non-null string elements in order.
     */
    private List<String> emailList;
    private Integer errorCommunication;

    public void setListener(OnEmailLoadedListener activity) {
        this.listenerContext = activity;
    }

    public interface OnEmailLoadedListener {
        public void onEmailLoadedListener(List<String> emails);

        public void onEmailLoadedErrorListener(String error);

        public void onExpiredSession();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        // execute needs two String arguments, authorization then family id; any other type throws
        // ClassCastException.
        String authorization = (String)params[0];
        String familyId = (String)params[1];

        String urlServer = "https://api.backend.example/app/api/v1.0/";
        // The family id is inserted unchanged, e.g. "f1" gives "profesor/emailFamilia/f1".
        String url = String.format("profesor/emailFamilia/%s", familyId);
        urlServer += url;

        String dataServer = null;
        ArrayList<DataWS> arrayGet = new ArrayList<DataWS>();
        CommunicationWS communicationWS = new CommunicationWS();

        communicationWS.sendDataByGet(arrayGet, urlServer, authorization);


        // The communication error is checked first and takes priority over a web-service error.
        if (communicationWS.isErrorCommunication()) {
            this.errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else {
            if (communicationWS.isErrorWS()) {
                this.errorCommunication = communicationWS.getError();
                return RESPONSE_ERROR_WS;
            } else {
                dataServer = communicationWS.getDataServer();
                try {
                    JSONArray jsonResponse = new JSONArray(dataServer);
                    // The list is only created for a non-empty array, so a reply of [] leaves
                    // emailList null and the listener gets null.
                    if (jsonResponse.length()>0){
                        emailList = new ArrayList<>();
                        for (int i=0; i<jsonResponse.length();i++){
                            // The element is cast directly; a number or object element throws
                            // ClassCastException, which the JSONException handler below does not
                            // catch.
                            String email = (String)jsonResponse.get(i);
                            if (email != null){
                                emailList.add(email);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The task still returns RESPONSE_OK, so the listener receives null.
                    emailList = null;
                }
            }
        }
        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                // 401 goes to onExpiredSession; other codes go to onEmailLoadedErrorListener as
                // text, e.g. 500 becomes "500".
                if (errorCommunication==401){
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onEmailLoadedErrorListener(errorCommunication + "");
                }
            }
        } else {
            if (result.equalsIgnoreCase(RESPONSE_OK)) {
                if (listenerContext != null) {
                    listenerContext.onEmailLoadedListener(this.emailList);
                }
            }
        }
    }


}
