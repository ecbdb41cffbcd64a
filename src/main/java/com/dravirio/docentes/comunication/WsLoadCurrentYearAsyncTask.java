/*
 * Fetches the current school year from the settings endpoint on a background thread, saves it in
 * StateStorage and passes it to a listener on the UI thread. doInBackground sends a GET with the
 * authorization value from params[0]. It returns one of the three response tags and sets
 * currentYear or errorCommunication on the way. onPostExecute turns that tag into a single
 * listener call. The listener is read only in onPostExecute, so it must be set before the task
 * finishes or no callback is made.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsLoadCurrentYearAsyncTask extends AsyncTask<String, String, String> {


    // ---------------------------------------------------------------------------------------------
    // OK & ERROR RESULTS
    // ---------------------------------------------------------------------------------------------

    private final static String RESPONSE_OK = "response_communication_OK";
    /**
     * These tags pass only from doInBackground to onPostExecute; they are compared
     * case-insensitively and never leave the class.
     */
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private OnYearLoadedListener listenerContext;
    private String currentYear;
    /**
     * Error code reported by CommunicationWS, set only on the two error paths; a value of 401 is
     * routed to onExpiredSession instead of the error callback.
     */
    private Integer errorCommunication;

    /**
     * Needed in the background step for StateStorage.getInstance and saveState.
     */
    private Context context;

    public WsLoadCurrentYearAsyncTask(Context context) {
        this.context = context;
    }

    public void setListener(OnYearLoadedListener activity) {
        this.listenerContext = activity;
    }

    /**
     * Each run makes at most one of these calls, and only when a listener is set.
     */
    public interface OnYearLoadedListener {
        public void onYearLoadedListener(String currentYear);

        public void onYearLoadedErrorListener(String error);

        public void onExpiredSession();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // execute must be given at least one argument; with none, this line throws
        // ArrayIndexOutOfBoundsException.
        String authorization = params[0];

        String urlServer = "https://api.backend.example/app/api/v1.0/settings/year/current";

        String dataServer = null;
        ArrayList<DataWS> arrayGet = new ArrayList<DataWS>();
        CommunicationWS communicationWS = new CommunicationWS();

        // The empty list adds no request parameters; the full address is fixed above.
        communicationWS.sendDataByGet(arrayGet, urlServer, authorization);


        // Communication errors are checked before web-service errors, so the communication tag
        // wins if both flags are set.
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
                    JSONObject jsonResponse = new JSONObject(dataServer);
                    // Only the "year" key is read; a body that is not a JSON object, or one
                    // without "year", throws JSONException and skips the save below.
                    currentYear = jsonResponse.getString("year");

                    //SAVE THE STATE OF THE APPLICATION
                    StateStorage stateStorage = StateStorage.getInstance(context);
                    stateStorage.setCurrentYear(currentYear);
                    // setCurrentYear comes before saveState so the saved state already holds the
                    // new year.
                    stateStorage.saveState(context);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The task still returns RESPONSE_OK after this, so the listener receives null
                    // as the year.
                    currentYear = null;
                }
            }
        }
        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        // Both error tags share one branch; only the numeric code tells the listener which case it
        // was.
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                if (errorCommunication==401){
                    listenerContext.onExpiredSession();
                } else {
                    // The code is sent as its decimal text, e.g. 500 becomes "500".
                    listenerContext.onYearLoadedErrorListener(errorCommunication + "");
                }
            }
        } else {

            if (result.equalsIgnoreCase(RESPONSE_OK)) {
                if (listenerContext != null) {
                    listenerContext.onYearLoadedListener(this.currentYear);
                }
            }
        }
    }


}
