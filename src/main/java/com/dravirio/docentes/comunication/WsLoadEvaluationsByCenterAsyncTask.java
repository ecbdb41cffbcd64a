/*
 * Loads the list of evaluations defined for a center with an authorized GET and passes it to a
 * listener on the UI thread. doInBackground builds settings/<center>/evaluations and sends the
 * request. It converts the JSON array reply with EvaluationVo.fromJson, or it keeps the error
 * code, and returns one of four tags. onPostExecute turns the tag into one callback: the list, an
 * expired session for 401, the numeric error as text, or the parse tag as text.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.EvaluationVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadEvaluationsByCenterAsyncTask extends AsyncTask<String, String, String> {


    // ---------------------------------------------------------------------------------------------
    // OK & ERROR RESULTS
    // ---------------------------------------------------------------------------------------------

    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    /**
     * Tag used only when the reply cannot be parsed into evaluations; it is also passed as the
     * error text.
     */
    private final static String RESPONSE_ERROR_PARSE = "response_communication_errorParse";

    private OnEvaluationsLoadedListener listenerContext;
    /**
     * Holds the parsed evaluations on success; set to null when parsing fails.
     */
    private List<EvaluationVo> evaluationVoList;
    /**
     * Set only when CommunicationWS reports an error; read only in the transport error branch.
     */
    private Integer errorCommunication;

    private Context context;

    public WsLoadEvaluationsByCenterAsyncTask(Context context) {
        this.context = context;
    }

    public void setListener(OnEvaluationsLoadedListener activity) {
        this.listenerContext = activity;
    }

    public interface OnEvaluationsLoadedListener {
        public void onEvaluationsLoadedListener(List<EvaluationVo> evaluationVoList);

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
        // execute needs two arguments, authorization then center id; fewer throws
        // ArrayIndexOutOfBoundsException.
        String centerId = params[1];

        String urlServer = "https://api.backend.example/app/api/v1.0/";
        // The center id is inserted unchanged, e.g. "c1" gives "settings/c1/evaluations".
        String url = String.format("settings/%s/evaluations", centerId);
        urlServer += url;

        String dataServer = null;
        ArrayList<DataWS> arrayGet = new ArrayList<DataWS>();
        CommunicationWS communicationWS = new CommunicationWS();

        // No request parameters are added; the center id travels only in the path.
        communicationWS.sendDataByGet(arrayGet, urlServer, authorization);


        // The communication error takes priority over a web-service error because it is tested
        // first.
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
                    // A JSONException from either the array constructor or fromJson is caught
                    // below.
                    evaluationVoList = EvaluationVo.fromJson(jsonResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure returns RESPONSE_ERROR_PARSE, so the listener gets an error.
                    evaluationVoList = null;
                    return RESPONSE_ERROR_PARSE;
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
                // 401 goes to onExpiredSession; other codes are sent as text, e.g. 503 becomes
                // "503".
                if (errorCommunication==401){
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onEvaluationsLoadedErrorListener(errorCommunication + "");
                }
            }
        } else {

            if (result.equalsIgnoreCase(RESPONSE_OK)) {
                if (listenerContext != null) {
                    listenerContext.onEvaluationsLoadedListener(this.evaluationVoList);
                }
            } else if (result.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {
                if (listenerContext != null) {
                    // The parse case passes the tag string, not a code, so no expired-session
                    // check applies here.
                    listenerContext.onEvaluationsLoadedErrorListener(RESPONSE_ERROR_PARSE);
                }
            }
        }
    }


}
