/*
 * Asks the server whether the installed app version needs an update and reports the outcome on the
 * UI thread. doInBackground reads the version name from the package manager, issues an
 * authenticated GET, and turns the reply's "s" and "u" fields into two flags and a redirect URL
 * kept in fields. onPostExecute then reads the returned marker and those fields to pick one
 * listener callback. A 401 error goes to onExpiredSession instead of the error callback, and with
 * no listener set the outcome is dropped.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsCheckAppVersionAsyncTask extends AsyncTask<String, String, String> {

    /**
     * Markers passed from doInBackground to onPostExecute; they are compared there and never
     * handed to the listener.
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private Context context;
    private OnCheckAppVersionListener listenerContext;
    /**
     * Written only on error paths: the code from CommunicationWS, or -1 when the package lookup
     * fails.
     */
    private Integer errorCommunication;
    /**
     * Written in doInBackground and read in onPostExecute; on the OK path both flags are set by
     * every branch.
     */
    private Boolean isUpdate;
    private Boolean isMandatory;
    private String urlRedirect;

    public WsCheckAppVersionAsyncTask(Context context) {
        this.context = context;
    }

    public interface OnCheckAppVersionListener {
        void onCheckedAppVersionListener(Boolean isUpdate, Boolean isMandatory, String urlRedirect);
        void onCheckedAppVersionErrorListener(String error);
        void onExpiredSession();
    }

    public void setListener(OnCheckAppVersionListener listener){
        this.listenerContext = listener;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String response;
        String token = params[0];
        PackageInfo pInfo = null;

        try {
            // Flag 0 requests no extra package data, since only versionName is read.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String version = pInfo.versionName;
            // e.g. version "2.1.0" gives settings/vers/APP_PROFESORES/2.1.0/ANDROID.
            String service = String.format("settings/vers/APP_PROFESORES/%s/ANDROID",version);
            String url = "https://api.teacher-portal.example/portal/api/v1.0/" + service;
            // Empty list, so the GET carries nothing beyond the token and the path.
            ArrayList listParams = new ArrayList();

            CommunicationWS communicationWS = new CommunicationWS();
            communicationWS.sendDataByGet(listParams, url, token);

            // Transport errors are tested first, and a server-side error is checked only when none
            // is flagged.
            if(communicationWS.isErrorCommunication()) {
                errorCommunication = communicationWS.getError();
                response = RESPONSE_ERROR_COMMUNICATION;
            }else if(communicationWS.isErrorWS()){
                //ERROR DE LA WS
                errorCommunication = communicationWS.getError();
                response = RESPONSE_ERROR_WS;
            }else{
                //OK
                String dataServer = communicationWS.getDataServer();

                try {
                    JSONObject itemResponse = new JSONObject(dataServer);

                    String status = null;
                    if(itemResponse.has("s")) {
                        status = itemResponse.getString("s");
                    }

                    // A reply without "u" leaves the redirect null, and it is still passed to the
                    // listener.
                    urlRedirect = null;
                    if(itemResponse.has("u")) {
                        urlRedirect = itemResponse.getString("u");
                    }

                    // Matching ignores case: "na" or "NA" gives update true and mandatory false,
                    // "MA" gives false/true, "OP" gives false/false, and a missing or other status
                    // falls back to true/false.
                    if(status != null && status.equalsIgnoreCase("NA")) {
                        isUpdate = true;
                        isMandatory = false;
                    }else if(status != null && status.equalsIgnoreCase("MA")) {
                        isUpdate = false;
                        isMandatory = true;
                    }else if(status != null && status.equalsIgnoreCase("OP")) {
                        isUpdate = false;
                        isMandatory = false;
                    }else{
                        isUpdate = true;
                        isMandatory = false;
                    }

                } catch (JSONException ex){
                    ex.printStackTrace();
                    // A body that is not a JSON object takes the same true/false fallback as an
                    // unknown status.
                    isUpdate = true;
                    isMandatory = false;
                }
                // Reached whether parsing worked or not, so a body that is not JSON still reaches
                // onCheckedAppVersionListener.
                response = RESPONSE_OK;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            //ERROR DE LA WS
            errorCommunication = -1;
            // A missing package is reported as a server error, so the listener receives "-1".
            response = RESPONSE_ERROR_WS;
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
                    // The code is sent as text, e.g. 500 arrives as "500".
                    listenerContext.onCheckedAppVersionErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if(listenerContext != null){
                // urlRedirect may be null here when the reply had no "u" field or could not be
                // parsed.
                listenerContext.onCheckedAppVersionListener(isUpdate, isMandatory, urlRedirect);
            }
        }
    }
}
