package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.SuggestionsVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the suggestions for one reduced group and hands them to an optional listener on the UI
 * thread. No state is kept beyond this task.
 */
public class WsLoadSuggestionAsyncTask extends AsyncTask<Object, String, String> {

    //region Attributes
    private List<SuggestionsVo> suggestionsVoList;
    private WsLoadSuggestionAsyncTask.OnSuggestionsLoadedListener listenerContext;
    private Integer errorCommunication;
    //endregion

    //region Fixed Values
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_PARSE = "response_communication_errorParse";
    //endregion

    //region Constructor
    public WsLoadSuggestionAsyncTask() {
    }
    //endregion

    //region Listener
    public void setListener(WsLoadSuggestionAsyncTask.OnSuggestionsLoadedListener listener) {
        this.listenerContext = listener;
    }

    public interface OnSuggestionsLoadedListener{
        void onSuggestionsLoadedListener(List<SuggestionsVo> suggestionsVoList);
        void onSuggestionsLoadedErrorListener(String errorCommunication);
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
    protected String doInBackground(Object... params) {
        //region Params
        String token = (String) params[0];
        // Params arrive as Objects and are cast to String: token, then reducedGroup. ("t","G2")
        // requests tema/G2.
        String reducedGroup = (String) params[1];
        //endregion

        //region Communication
        String serviceUrl = String.format("tema/%s",reducedGroup);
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

            // A body that is not a JSON array returns RESPONSE_ERROR_PARSE, so listeners get the
            // error callback instead of a null suggestions list.
            try {

                JSONArray jsonArray = new JSONArray(result);
                suggestionsVoList = SuggestionsVo.fromJson(jsonArray);

            }catch (JSONException jex){

                jex.printStackTrace();
                suggestionsVoList = null;
                return RESPONSE_ERROR_PARSE;
            }

            return RESPONSE_OK;

        }
        //endregion

    }

    /**
     * Communication and web service errors are treated alike. A 401 triggers only
     * onExpiredSession. Other codes reach the error callback as a string, so 500 becomes "500".
     * Nothing happens if no listener was set.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if( listenerContext != null ) {

                if( errorCommunication == 401 ){

                    listenerContext.onExpiredSession();

                }else {

                    listenerContext.onSuggestionsLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (s.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                listenerContext.onSuggestionsLoadedListener(suggestionsVoList);

            }

        } else if (s.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {

            if (listenerContext != null) {

                listenerContext.onSuggestionsLoadedErrorListener(RESPONSE_ERROR_PARSE);

            }

        }
    }
    //endregion

    //endregion
}
