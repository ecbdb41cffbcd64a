/*
 * Fetches a center's supervised students with one authenticated GET on a background thread and
 * reports the outcome on the main thread. doInBackground builds the path, calls CommunicationWS,
 * saves the raw JSON array through StateStorage, parses it into StudentVo objects and returns one
 * of four status tokens. onPostExecute turns that token into one listener call, reading
 * errorCommunication or studentVoList, which only doInBackground writes. Each callback is skipped
 * when no listener has been set.
 */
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
 * Fetches the students supervised as tutor in a center, stores the raw array in StateStorage and
 * hands the parsed list to the listener on the main thread.
 */
public class WsLoadSupervisedByTutorAsyncTask extends AsyncTask<Object, String, String> {
    /**
     * Status tokens passed from doInBackground to onPostExecute; RESPONSE_ERROR_PARSE also reaches
     * the listener as its error text.
     */
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_PARSE = "response_communication_errorParse";

    public interface OnSupervisedLoadedListener {
        void onSupervisedLoadedListener(List<StudentVo> mStudentVoList);
        void onSupervisedLoadedErrorListener(String error);
        void onExpiredSession();
    };

    private Context context;
    private OnSupervisedLoadedListener listenerContext;

    /**
     * Code from CommunicationWS.getError, set only on the two failure paths and read only in the
     * matching branch of onPostExecute.
     */
    private Integer errorCommunication;
    private List<StudentVo> studentVoList;


    public WsLoadSupervisedByTutorAsyncTask(Context context) { this.context = context; }

    public void setListener(OnSupervisedLoadedListener listener) { listenerContext = listener; }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    @Override
    protected String doInBackground(Object... params) {
        // Expects params[0] as the session token and params[1] as the center id, both Strings;
        // any other type fails the cast.
        String pToken = (String) params[0];
        String pIdCenter = (String) params[1];

        String urlWS = "https://api.school-service.example" + "/service/api/v1.0/";

        // With pIdCenter "12" this yields "profesor/12/tutelados", which is appended to the base
        // URL as given.
        String serviceName = String.format("profesor/%s/tutelados", pIdCenter);

        String callURL = urlWS + serviceName;
        CommunicationWS communicationWS = new CommunicationWS();
        // Sends an empty parameter list with the token; the outcome is then read back from the
        // same CommunicationWS instance.
        communicationWS.sendDataByGet(new ArrayList<>(), callURL, pToken);
        // Communication failure is tested before web-service failure, so it decides the token if
        // both flags are set.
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
            JSONArray jsonMainArr = new JSONArray(dataServer);

            // The array is stored and saved before StudentVo.fromJson runs, using the Context
            // given to the constructor.
            StateStorage stateStorage = StateStorage.getInstance(getContext());
            stateStorage.setStudentList(jsonMainArr);
            stateStorage.saveState(getContext());

            studentVoList = StudentVo.fromJson(jsonMainArr);

        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON array ends in RESPONSE_ERROR_PARSE, so the listener
            // receives an error rather than a null list.
            studentVoList = null;
            return RESPONSE_ERROR_PARSE;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) ||
                result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                // A 401 code goes to onExpiredSession; any other code is sent as decimal text, so
                // 500 arrives as "500".
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onSupervisedLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onSupervisedLoadedListener(studentVoList);
            }
        } else if (result.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {
            if (listenerContext != null) {
                listenerContext.onSupervisedLoadedErrorListener(RESPONSE_ERROR_PARSE);
            }
        }
    }

    private Context getContext() {
        return context;
    }
}
