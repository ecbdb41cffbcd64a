/*
 * Runs a keyword search against a center's autocomplete endpoint on a background thread and passes
 * the matching e-mail strings to a listener. doInBackground builds a one-key JSON body and POSTs
 * it with the authorization value. It then reads the reply as a JSON array into emailList, or it
 * stores the error code. onPostExecute picks one listener callback from the returned tag, and 401
 * is treated as an expired session. The list, error code and tag are shared between the two
 * methods only through fields.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a keyword to the autocomplete endpoint of a center and reports the returned e-mail strings
 * to the listener.
 */
public class WsLoadEmailAutocompleteListAsyncTask extends AsyncTask<Object, String, String> {


    // ---------------------------------------------------------------------------------------------
    // OK & ERROR RESULTS
    // ---------------------------------------------------------------------------------------------

    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private OnEmailsLoadedListener listenerContext;
    /**
     * An empty reply array gives an empty list; the list is null only when the reply cannot be
     * parsed.
     */
    private List<String> emailList;
    /**
     * Holds CommunicationWS's error code, set only on the two error paths.
     */
    private Integer errorCommunication;

    private Context context;

    public WsLoadEmailAutocompleteListAsyncTask(Context context) {
        this.context = context;
    }

    public void setListener(OnEmailsLoadedListener activity) {
        this.listenerContext = activity;
    }

    public interface OnEmailsLoadedListener {
        public void onEmailsLoadedListener(List<String> emails);

        public void onEmailsLoadedErrorListener(String error);

        public void onExpiredSession();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        // Params are read by position and cast: authorization, center id and keyword, all Strings;
        // any other type throws ClassCastException here.
        String authorization = (String)params[0];
        String idCenter = (String)params[1];
        String keyword = (String)params[2];

        //PARAM
        JSONObject jsonParam = new JSONObject();
        try {
            if (keyword != null) {
                jsonParam.put("keyword", keyword);
            } else {
                jsonParam.put("keyword", JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure the body becomes null, and that null is what sendDataByPost receives.
            jsonParam = null;
        }

        //SERVER
        String urlServer = "https://api.backend.example/app/api/v1.0/";
        // The center id goes into the path as given, e.g. "c1" gives
        // "profesor/fam/c1/autocomplete".
        String url = String.format("profesor/fam/%s/autocomplete", idCenter);
        urlServer += url;

        //COMMUNICATION
        CommunicationWS communicationWS = new CommunicationWS();
        // This request is a POST with the JSON body, not a GET with a parameter list.
        communicationWS.sendDataByPost(jsonParam, urlServer, authorization);

        String dataServer = null;

        // The communication error is tested first, so it wins over a web-service error.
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
                    // The list is created before the length check, so a reply of [] gives an empty
                    // list rather than null.
                    emailList = new ArrayList<>();
                    if (jsonResponse.length()>0){
                        for (int i=0; i<jsonResponse.length();i++){
                            // Elements are added in reply order; getString throws JSONException
                            // for an element it cannot return as a string, which ends the loop and
                            // nulls the list.
                            String email = jsonResponse.getString(i);
                            emailList.add(email);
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
                // 401 goes to onExpiredSession; other codes are sent as text, e.g. 403 becomes
                // "403".
                if (errorCommunication==401){
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onEmailsLoadedErrorListener(errorCommunication + "");
                }
            }
        } else {

            if (result.equalsIgnoreCase(RESPONSE_OK)) {
                if (listenerContext != null) {
                    listenerContext.onEmailsLoadedListener(this.emailList);
                }
            }
        }
    }


}
