package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the students supervised as PEC in a center, saves the raw array through StateStorage and
 * reports the parsed list.
 */
public class WsLoadSupervisedByPecAsyncTask extends AsyncTask<Object, String, String> {

    //region Attributes
    private List<StudentVo> studentVoList;
    private OnSupervisedLoadedListener listenerContext;
    private Integer errorCommunication;
    private Context context;
    //endregion

    //region Fixed Values
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_PARSE = "response_communication_errorParse";
    //endregion

    //region Constructor
    public WsLoadSupervisedByPecAsyncTask(Context context) {
        this.context = context;
    }
    //endregion

    //region Listener
    public void setListener(OnSupervisedLoadedListener listener) {
        this.listenerContext = listener;
    }

    public interface OnSupervisedLoadedListener{
        void onSupervisedLoadedListener(List<StudentVo> studentVoList);
        void onSupervisedLoadedErrorListener(String errorCommunication);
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
        // Params are positional: token, then idCenter. ("t","C5") requests profesor/C5/pec.
        String idCenter = (String) params[1];
        //endregion

        //region Communication
        String serviceUrl = String.format("profesor/%s/pec", idCenter);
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

            // If the body is not a JSON array, nothing is stored, the result is
            // RESPONSE_ERROR_PARSE and the listener gets the error callback.
            try {

                JSONArray jsonArray = new JSONArray(result);

                // Save State Response
                StateStorage stateStorage = StateStorage.getInstance(context);
                // This uses the same setStudentList slot as the course lookup, so whichever task
                // finishes last decides the saved list. Storing happens before conversion.
                stateStorage.setStudentList(jsonArray);
                stateStorage.saveState(context);

                studentVoList = StudentVo.fromJson(jsonArray);

            }catch (JSONException jex){

                jex.printStackTrace();
                studentVoList = null;
                return RESPONSE_ERROR_PARSE;
            }

            return RESPONSE_OK;

        }
        //endregion

    }

    /**
     * A 401 from either error kind calls only onExpiredSession. Other codes go to
     * onSupervisedLoadedErrorListener as text, so 404 becomes "404".
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if( listenerContext != null ) {

                if( errorCommunication == 401 ){

                    listenerContext.onExpiredSession();

                }else {

                    listenerContext.onSupervisedLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (s.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                listenerContext.onSupervisedLoadedListener(studentVoList);

            }

        } else if (s.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {

            if (listenerContext != null) {

                listenerContext.onSupervisedLoadedErrorListener(RESPONSE_ERROR_PARSE);

            }

        }
    }
    //endregion

    //endregion
}
