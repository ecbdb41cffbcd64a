package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.ParagraphsVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches the paragraphs for one center, evaluation, type and score code off the UI thread and
 * reports to an optional listener. As an AsyncTask, each instance can run only once.
 */
public class WsLoadParagraphsAsyncTask extends AsyncTask<String, String, String> {

    //region Attributes
    private List<ParagraphsVo> paragraphsVoList;
    private OnParagraphsLoadedListener listenerContext;
    private Integer errorCommunication;
    private Context context;
    //endregion

    //region Fixed Values
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_OK = "response_communication_OK";
    //endregion

    //region Constructor
    public WsLoadParagraphsAsyncTask(Context context) {
        this.context = context;
    }
    //endregion

    //region Listener
    public void setListener(OnParagraphsLoadedListener listener) {
        this.listenerContext = listener;
    }

    public interface OnParagraphsLoadedListener{
        void onParagraphsLoadedListener(List<ParagraphsVo> paragraphsVoList);
        void onParagraphsLoadedErrorListener(String errorCommunication);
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
        // Params are positional: token, centerId, type, scoreCode, evaluationCode. The URL uses a
        // different order, so ("t","C1","T2","S3","E4") gives
        // settings/C1/boletinIngles/E4/T2/S3/paragraphs.
        String centerId = params[1];
        String type = params[2];
        String scoreCode = params[3];
        String evaluationCode = params[4];
        //endregion

        //region Communication
        String serviceUrl = String.format("settings/%s/boletinIngles/%s/%s/%s/paragraphs", centerId, evaluationCode, type, scoreCode);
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

            // A body that is not a JSON array still ends as RESPONSE_OK, so the listener receives
            // a null list and must accept null.
            try {

                JSONArray jsonArray = new JSONArray(result);
                paragraphsVoList = ParagraphsVo.fromJson(jsonArray);

            }catch (JSONException jex){

                jex.printStackTrace();
                paragraphsVoList = null;

            }

            return RESPONSE_OK;

        }
        //endregion

    }

    /**
     * Runs on the UI thread. Both error kinds are handled the same way. A 401 goes only to
     * onExpiredSession. Any other code reaches the error callback as its decimal string, so 500
     * becomes "500". With no listener set, the result is dropped.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if( listenerContext != null ) {

                if( errorCommunication == 401 ){

                    listenerContext.onExpiredSession();

                }else {

                    listenerContext.onParagraphsLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (s.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                listenerContext.onParagraphsLoadedListener(paragraphsVoList);

            }

        }
    }
    //endregion

    //endregion
}
