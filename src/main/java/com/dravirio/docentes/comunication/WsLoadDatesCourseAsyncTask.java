/*
 * Loads the start and end of the course for a given year from settings/year/filter/<year>, stores
 * the whole reply in StateStorage and passes the two values to a listener. doInBackground sends
 * the GET and parses the reply into dateStart and dateEnd, or it records an error code. It then
 * returns one of the three tags, and onPostExecute turns that tag into one callback on the UI
 * thread. The listener must be set before the task finishes to receive anything.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsLoadDatesCourseAsyncTask extends AsyncTask<String, String, String> {


    // ---------------------------------------------------------------------------------------------
    // OK & ERROR RESULTS
    // ---------------------------------------------------------------------------------------------

    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private OnDatesLoadedListener listenerContext;
    /**
     * dateStart and dateEnd come from the "start" and "end" keys; both are null when parsing
     * fails.
     */
    private Long dateStart;
    private Long dateEnd;
    /**
     * Set only when CommunicationWS reports an error; 401 leads to onExpiredSession.
     */
    private Integer errorCommunication;

    /**
     * Used only for StateStorage access in doInBackground.
     */
    private Context context;

    public WsLoadDatesCourseAsyncTask(Context context) {
        this.context = context;
    }

    public void setListener(OnDatesLoadedListener activity) {
        this.listenerContext = activity;
    }

    public interface OnDatesLoadedListener {
        public void onDatesLoadedListener(Long dateStart, Long dateEnd);

        public void onDatesLoadedErrorListener(String error);

        public void onExpiredSession();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String authorization = params[0];
        // execute needs two arguments in this order, authorization then year; fewer throws
        // ArrayIndexOutOfBoundsException.
        String year = params[1];

        String urlServer = "https://api.backend.example/app/api/v1.0/";
        // The year goes into the path unchanged, e.g. "x" gives "settings/year/filter/x".
        String url = String.format("settings/year/filter/%s", year);
        urlServer += url;

        String dataServer = null;
        ArrayList<DataWS> arrayGet = new ArrayList<DataWS>();
        CommunicationWS communicationWS = new CommunicationWS();

        communicationWS.sendDataByGet(arrayGet, urlServer, authorization);


        // The communication error is checked first, so it takes priority over a web-service error.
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

                    //SAVE STATE
                    StateStorage stateStorage = StateStorage.getInstance(context);
                    // The reply is stored and saved before start and end are read, so a reply
                    // without those keys is still persisted, even though the listener then gets
                    // null values.
                    stateStorage.setDateCourse(jsonResponse);
                    stateStorage.saveState(context);

                    //DATES
                    dateStart = jsonResponse.getLong("start");
                    // getLong accepts a JSON number or a numeric string; any other value throws
                    // JSONException.
                    dateEnd = jsonResponse.getLong("end");

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Both values are cleared even if "start" was already read, so the listener
                    // always gets a matching pair, here (null, null), with RESPONSE_OK.
                    dateStart = null;
                    dateEnd = null;
                }
            }
        }
        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        // Both error tags lead to the same branch; the code carried in errorCommunication decides
        // the callback.
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                // 401 means the session has expired; any other code is passed to
                // onDatesLoadedErrorListener as text, e.g. 404 becomes "404".
                if (errorCommunication==401){
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onDatesLoadedErrorListener(errorCommunication + "");
                }
            }
        } else {

            if (result.equalsIgnoreCase(RESPONSE_OK)) {
                if (listenerContext != null) {
                    listenerContext.onDatesLoadedListener(this.dateStart, this.dateEnd);
                }
            }
        }
    }


}
