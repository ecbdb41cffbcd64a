/*
 * Logs the user in with a POST carrying email, login token, the app's signature string resource
 * and the device language, and on success saves the returned session data in StateStorage.
 * doInBackground sends the request without a session token, reads short keys from the JSON reply,
 * writes them to StateStorage and persists it before returning a status token. onPostExecute then
 * calls onLoginListener on success or onLoginErrorListener with the stored numeric code.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.R;
import com.dravirio.docentes.storage.StateStorage;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WsLoginAsyncTask extends AsyncTask<Object, String, String> {
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    public interface OnLoginListener {
        void onLoginListener();
        void onLoginErrorListener(Integer errorWS);
    };

    private Context context;
    private OnLoginListener listenerContext;

    /**
     * Primitive int, so it is 0 until set; it is autoboxed when handed to onLoginErrorListener.
     */
    private int errorCommunication;

    public WsLoginAsyncTask(Context context) { this.context = context; }

    public void setListener(OnLoginListener listener) { listenerContext = listener; }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    @Override
    protected String doInBackground(Object... params) {
        // params[0] is the email and params[1] the login token, both Strings; other types fail the
        // cast.
        String pEmail = (String)params[0];
        String pLoginToken = (String)params[1];

        String signature = getContext().getString(R.string.signature);
        // Language code of the default locale, e.g. "es".
        String lang = Locale.getDefault().getLanguage();

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("email", pEmail);
            jsonRequest.put("token", pLoginToken);
            jsonRequest.put("signature", signature);
            jsonRequest.put("lang", lang);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonRequest = null;
        }

        CommunicationWS communicationWS = new CommunicationWS();
        String urlWS = "https://api.school-service.example" + "/service/api/v1.0/";
        // Null is passed for the session token; the reply supplies one under the key "t".
        communicationWS.sendDataByPost(jsonRequest, urlWS + "authenticate/login", null);
        if (communicationWS.isErrorCommunication()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communicationWS.isErrorWS()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String dataServer = communicationWS.getDataServer();
        try {
            JSONObject jsonMainObj = new JSONObject(dataServer);

            // Each key is checked with isNull, which is true for a missing key or a JSON null, so
            // absent fields become Java null instead of throwing.
            String token = jsonMainObj.isNull("t") ? null : jsonMainObj.getString("t");
            String codeNif = jsonMainObj.isNull("c") ? null : jsonMainObj.getString("c");
            Long idEmployee = jsonMainObj.isNull("i") ? null : jsonMainObj.getLong("i");
            String name = jsonMainObj.isNull("name") ? null : jsonMainObj.getString("name");
            String surname1 = jsonMainObj.isNull("surname1") ? null : jsonMainObj.getString("surname1");
            String surname2 = jsonMainObj.isNull("surname2") ? null : jsonMainObj.getString("surname2");
            String fullname = jsonMainObj.isNull("fullname") ? null : jsonMainObj.getString("fullname");
            Integer yearCourde = jsonMainObj.isNull("y") ? null : jsonMainObj.getInt("y");
            String role = jsonMainObj.isNull("G") ? null : jsonMainObj.getString("G");


            // All setters run before saveState, so the persisted state holds the new token, ids,
            // names and year together with the email used to log in.
            StateStorage stateStorage = StateStorage.getInstance(getContext());
            stateStorage.setAccountName(pEmail);

            stateStorage.setToken(token);
            stateStorage.setCodeNif(codeNif);
            stateStorage.setIdEmployee(idEmployee);
            stateStorage.setName(name);
            stateStorage.setSurname1(surname1);
            stateStorage.setSurname2(surname2);
            stateStorage.setYearCourse(yearCourde);
            stateStorage.saveState(getContext());

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while parsing or storing, not just JSONException, is reported as
            // RESPONSE_ERROR_WS with code -1, so the listener receives -1.
            errorCommunication = -1;
            return RESPONSE_ERROR_WS;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Both failure tokens go to onLoginErrorListener with the raw code; there is no separate
        // expired-session callback here.
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) ||
                result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                listenerContext.onLoginErrorListener(errorCommunication);
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onLoginListener();
            }
        }
    }

    private Context getContext() {
        return context;
    }
}
