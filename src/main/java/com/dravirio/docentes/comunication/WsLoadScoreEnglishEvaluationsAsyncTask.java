/*
 * Fetches the English report score list for one center off the UI thread, keeps the raw JSON array
 * in the shared StateStorage instance and reports the parsed list to an optional listener. execute
 * is called with a token and a centerId. doInBackground makes a GET through CommunicationWS and
 * records the outcome in fields. onPostExecute then reads those fields on the UI thread to pick a
 * callback. Set the listener before the task finishes, because a null listener drops the result.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.ScoreEnglishEvaluationVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadScoreEnglishEvaluationsAsyncTask extends AsyncTask<String, String, String> {

    //region Attributes
    private List<ScoreEnglishEvaluationVo> scoreEvaluationVoList;
    private OnScoreEvaluationsLoadedListener listenerContext;
    private Integer errorCommunication;
    /**
     * Used only to obtain the StateStorage instance when the response is stored.
     */
    private Context context;
    //endregion

    //region Fixed Values
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_OK = "response_communication_OK";
    //endregion

    //region Constructor
    public WsLoadScoreEnglishEvaluationsAsyncTask(Context context) {
        this.context = context;
    }
    //endregion

    //region Listener
    public void setListener(OnScoreEvaluationsLoadedListener listener) {
        this.listenerContext = listener;
    }

    public interface OnScoreEvaluationsLoadedListener {
        void onScoreEvaluationsLoadedListener(List<ScoreEnglishEvaluationVo> scoreEvaluationVoList);
        void onScoreEvaluationsLoadedErrorListener(String errorCommunication);
        void onExpiredSession();
    }
    //endregion

    //region Methods

    //region AsyncTaskMethods
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    //endregion

    //region AsyncTaskMethods
    @Override
    protected String doInBackground(String... params) {
        //region Params
        String token = params[0];
        // Params are positional: token, then centerId. ("t","C1") requests
        // settings/C1/boletinIngles/score.
        String centerId = params[1];
        //endregion

        //region Communication
        String serviceUrl = String.format("settings/%s/boletinIngles/score", centerId);
        String url = "https://api.service.example/app/api/v1.0/" + serviceUrl;
        ArrayList parameters = new ArrayList();

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(parameters, url, token);
        //endregion

        //region Response
        if (communication.isErrorCommunication()) {

            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;

        } else if (communication.isErrorWS()) {

            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;

        } else {

            String result = communication.getDataServer();

            try {

                // The array is stored before it is converted, so the stored list is updated even
                // if fromJson then throws.
                JSONArray jsonArray = new JSONArray(result);

                // Save state Storage
                StateStorage.getInstance(context).setScoreReportEnglishList(jsonArray);

                scoreEvaluationVoList = ScoreEnglishEvaluationVo.fromJson(jsonArray);

            }catch (JSONException jex){

                jex.printStackTrace();
                // A body that is not a JSON array still ends in RESPONSE_OK, so the success
                // callback receives null instead of the error callback.
                scoreEvaluationVoList = null;

            }

            return RESPONSE_OK;

        }
        //endregion

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if( listenerContext != null ) {

                // A 401 from either failure branch is treated as an expired session; any other
                // code goes to the error callback as text, for example 500 becomes "500".
                if( errorCommunication == 401 ){

                    listenerContext.onExpiredSession();

                }else {

                    listenerContext.onScoreEvaluationsLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (s.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                // Runs only when a listener is set; without one the parsed list is discarded when
                // the task ends.
                listenerContext.onScoreEvaluationsLoadedListener(scoreEvaluationVoList);

            }

        }
    }
    //endregion

    //endregion
}
