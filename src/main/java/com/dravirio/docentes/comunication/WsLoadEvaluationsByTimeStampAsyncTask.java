/*
 * Fetches a single evaluation for a center and a timestamp with an authorized GET and passes it to
 * a listener on the UI thread. doInBackground builds settings/<center>/evaluations/<timestamp> and
 * sends the request. It parses the JSON object reply with EvaluationVo.fromJson, or it records the
 * error code, and returns one of three tags. onPostExecute makes one callback from that tag. A
 * reply that cannot be parsed still counts as RESPONSE_OK, and the listener then receives null.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.EvaluationVo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsLoadEvaluationsByTimeStampAsyncTask extends AsyncTask<String, String, String> {


    // ---------------------------------------------------------------------------------------------
    // OK & ERROR RESULTS
    // ---------------------------------------------------------------------------------------------

    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private OnEvaluationsLoadedListener listenerContext;
    /**
     * A single evaluation rather than a list, because the reply is read as one JSON object; it is
     * null after a parse failure.
     */
    private EvaluationVo evaluationVo;
    /**
     * Set only on the two error paths; 401 leads to onExpiredSession.
     */
    private Integer errorCommunication;

    private Context context;

    public WsLoadEvaluationsByTimeStampAsyncTask(Context context) {
        this.context = context;
    }

    public void setListener(OnEvaluationsLoadedListener activity) {
        this.listenerContext = activity;
    }

    public interface OnEvaluationsLoadedListener {
        public void onEvaluationsLoadedListener(EvaluationVo evaluation);

        public void onEvaluationsLoadedErrorListener(String error);

        public void onExpiredSession();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String authorization = params[0];
        String centerId = params[1];
        // execute needs three arguments: authorization, center id and timestamp; fewer throws
        // ArrayIndexOutOfBoundsException.
        String timeStamp = params[2];

        String urlServer = "https://api.backend.example/app/api/v1.0/";
        // Both values go into the path unchanged, e.g. "c1" and "t1" give
        // "settings/c1/evaluations/t1".
        String url = String.format("settings/%s/evaluations/%s", centerId, timeStamp);
        urlServer += url;

        String dataServer = null;
        ArrayList<DataWS> arrayGet = new ArrayList<DataWS>();
        CommunicationWS communicationWS = new CommunicationWS();

        communicationWS.sendDataByGet(arrayGet, urlServer, authorization);


        // The communication error is checked first, so it wins over a web-service error.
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
                    // The reply must be a JSON object, not an array; an array body throws
                    // JSONException here.
                    evaluationVo = EvaluationVo.fromJson(jsonResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No separate parse tag exists here, so RESPONSE_OK is returned and the
                    // listener gets null.
                    evaluationVo = null;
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
                // 401 is routed to onExpiredSession; other codes become text, e.g. 404 becomes
                // "404".
                if (errorCommunication==401){
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onEvaluationsLoadedErrorListener(errorCommunication + "");
                }
            }
        } else {

            if (result.equalsIgnoreCase(RESPONSE_OK)) {
                if (listenerContext != null) {
                    listenerContext.onEvaluationsLoadedListener(this.evaluationVo);
                }
            }
        }
    }


}
