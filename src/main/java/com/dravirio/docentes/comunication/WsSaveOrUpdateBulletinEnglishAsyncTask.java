/*
 * Saves a list of English bulletin items in one request. The list is converted to a JSONArray
 * through BulletinItemsVo.toJsonArray and posted with the session token. doInBackground returns a
 * state string and keeps the error code. onPostExecute routes 401 to onExpiredSession, other codes
 * to the error callback as text, and success to onBulletinUpdatedListener.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.BulletinItemsVo;

import java.util.List;

import org.json.JSONArray;

public class WsSaveOrUpdateBulletinEnglishAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnBulletinUpdatedListener listenerContext;

    /**
     * Null until doInBackground hits a failure; read only in the failure branch of onPostExecute.
     */
    private Integer errorCommunication;

    public interface OnBulletinUpdatedListener {
        public void onBulletinUpdatedListener();
        public void onBulletinUpdatedErrorListener(String error);
        public void onExpiredSession();
    }

    public WsSaveOrUpdateBulletinEnglishAsyncTask() {

    }

    public void setListener(OnBulletinUpdatedListener listener) {
        this.listenerContext = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String state) {
        super.onPostExecute(state);
        if ((state.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION))
                || (state.equalsIgnoreCase(RESPONSE_ERROR_WS))) {
            if (listenerContext != null) {
                // A 401 from either failure kind is sent to onExpiredSession instead of the error
                // callback.
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                }
                else {
                    // Prefixing "" makes the code a String, so 400 is delivered as "400".
                    listenerContext.onBulletinUpdatedErrorListener("" + errorCommunication);
                }
            }
        }
        else if (state.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onBulletinUpdatedListener();
            }
        }
    }

    @Override
    protected String doInBackground(Object... params) {

        String inputToken = (String) params[0];

        // Unchecked cast: only the List type is checked here, and an element of another type fails
        // later inside toJsonArray, where the catch below absorbs it.
        List<BulletinItemsVo> bulletinItems = (List<BulletinItemsVo>) params[1];

        // Stays null when conversion throws; the post still goes out with a null body and the
        // result depends only on the server's answer.
        JSONArray json = null;
        try {
            json = BulletinItemsVo.toJsonArray(bulletinItems);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CommunicationWS communication =  new CommunicationWS();

        // The whole array goes in one request, so the server receives every item or the call fails
        // as one.
        communication.sendDataByPost(json,
                "https://api.school.example/app/api/v1.0/boletinIngles",
                inputToken);

        if (communication.isErrorCommunication()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }
        return RESPONSE_OK;
    }
}
