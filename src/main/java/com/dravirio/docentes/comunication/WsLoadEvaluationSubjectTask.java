/*
 * Fetches the evaluation configurations for a subject by POSTing the subject as JSON to a fixed
 * detail address. It then passes the parsed list to a listener on the UI thread. doInBackground
 * sends the request and converts the JSON array reply with ConfigurationSubjectVo.fromJson, or it
 * records the error code. It returns one of four tags, and onPostExecute makes the matching
 * callback. A parse failure is reported with the parse tag as its text, and 401 is treated as an
 * expired session.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import com.dravirio.docentes.models.ConfigurationSubjectVo;
import com.dravirio.docentes.models.SubjectVo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsLoadEvaluationSubjectTask extends AsyncTask<Object, String, String> {


    // ---------------------------------------------------------------------------------------------
    // OK & ERROR RESULTS
    // ---------------------------------------------------------------------------------------------

    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    /**
     * Used only when the reply cannot be parsed; it is also the exact text passed to the error
     * callback.
     */
    private final static String RESPONSE_ERROR_PARSE = "response_communication_errorParse";

    private OnDetailsSubjectListener listenerContext;
    private List<ConfigurationSubjectVo> configurationSubjectVoList;
    /**
     * Set only on the communication and web-service error paths; it is not read for parse errors.
     */
    private Integer errorCommunication;

    public void setListener(OnDetailsSubjectListener activity) {
        this.listenerContext = activity;
    }

    public interface OnDetailsSubjectListener {
        public void onDetailsSubjectListener(List<ConfigurationSubjectVo> configurationSubjectVoList);

        public void onDetailsSubjectErrorListener(String error);

        public void onExpiredSession();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        // execute needs a String authorization then a SubjectVo; wrong types throw
        // ClassCastException and a missing argument throws ArrayIndexOutOfBoundsException.
        String authorization = (String)params[0];
        SubjectVo subjectVo = (SubjectVo)params[1];

        String urlServer = "https://api.backend.example/app/api/v1.0/";
        // Unlike the per-student task, the path has no id; the subject in the body is the only
        // input.
        String url = "profesor/asignatura/detalle";
        urlServer += url;

        // If toJSON throws, the body stays null and the POST still goes out with it.
        JSONObject jsonSubject = null;
        try {
            jsonSubject = subjectVo.toJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String dataServer = null;
        CommunicationWS communicationWS = new CommunicationWS();

        communicationWS.sendDataByPost(jsonSubject, urlServer, authorization);


        // The communication error is tested first and takes priority over a web-service error.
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
                    // Any JSONException, from the array constructor or from fromJson, leads to the
                    // parse tag.
                    configurationSubjectVoList = ConfigurationSubjectVo.fromJson(jsonResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure returns RESPONSE_ERROR_PARSE, so the error callback fires.
                    configurationSubjectVoList = null;
                    return RESPONSE_ERROR_PARSE;
                }
            }
        }
        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        // 401 from either error source becomes onExpiredSession; other codes are sent as text,
        // e.g. 500 becomes "500".
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                if (errorCommunication==401){
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onDetailsSubjectErrorListener(errorCommunication + "");
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_ERROR_PARSE)) {
            if (listenerContext != null) {
                listenerContext.onDetailsSubjectErrorListener(RESPONSE_ERROR_PARSE);
            }
        } else {

            if (result.equalsIgnoreCase(RESPONSE_OK)) {
                if (listenerContext != null) {
                    listenerContext.onDetailsSubjectListener(this.configurationSubjectVoList);
                }
            }
        }
    }


}
