/*
 * Requests the students of one subject by POSTing the subject's JSON, persists the raw response
 * through StateStorage and reports the parsed StudentVo list to an optional listener.
 * doInBackground takes a token and a SubjectVo, records the outcome in fields and returns a tag.
 * onPostExecute then runs on the UI thread and chooses the callback from that tag and the stored
 * error code. The storage step sets and saves the array before it is converted, so StateStorage
 * already holds the new array if conversion throws.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsLoadStudentByCourseAsyncTask extends AsyncTask<Object, String, String> {

    //region Attributes
    private List<StudentVo> studentVoList;
    private OnStudentLoadedListener listenerContext;
    private Integer errorCommunication;
    /**
     * Used only to get the StateStorage instance and to save its state.
     */
    private Context context;
    //endregion

    //region Fixed Values
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_OK = "response_communication_OK";
    //endregion

    //region Constructor
    public WsLoadStudentByCourseAsyncTask(Context context) {
        this.context = context;
    }

    //endregion

    //region Listener
    public void setListener(OnStudentLoadedListener listener) {
        this.listenerContext = listener;
    }

    public interface OnStudentLoadedListener{
        void onStudentLoadedListener(List<StudentVo> studentVoList);
        void onStudentLoadedErrorListener(String errorCommunication);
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
        // Params: a String token, then the SubjectVo whose JSON becomes the request body; a value
        // of another type fails the cast.
        SubjectVo subjectVo = (SubjectVo) params[1];
        //endregion

        //region Communication
        JSONObject json = null;
        String url = "https://api.service.example/app/api/v1.0/profesor/alumnos";

        try {
            // If toJSON throws, json stays null and is still passed to sendDataByPost.
            json = subjectVo.toJSON();

        } catch (JSONException e) {

            e.printStackTrace();
        }

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByPost(json, url, token);
        //endregion

        //region Response
        if( communication.isErrorCommunication() ){

            errorCommunication = communication.getError();

            return RESPONSE_ERROR_COMMUNICATION;
        }
        else if( communication.isErrorWS() ){

            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }
        else{

            String result = communication.getDataServer();

            // A body that is not a JSON array skips the storage step and returns
            // RESPONSE_ERROR_WS, so the listener gets the error callback.
            try {

                JSONArray jsonArray = new JSONArray( result );

                // Save State Response
                StateStorage stateStorage = StateStorage.getInstance(context);
                stateStorage.setStudentList(jsonArray);
                // saveState is called after setStudentList, so the save includes the new array.
                stateStorage.saveState(context);

                studentVoList = StudentVo.fromJson(jsonArray);

            }catch (JSONException jex){

                jex.printStackTrace();
                studentVoList=null;
                // errorCommunication is not set on this path, so it stays null.
                return RESPONSE_ERROR_WS;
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

                // The null check is needed because a parse failure leaves errorCommunication null.
                // Unboxing it for the 401 comparison would otherwise throw; with the check, the
                // error callback receives the text "null".
                if( errorCommunication != null && errorCommunication == 401 ){

                    listenerContext.onExpiredSession();

                }else {

                    listenerContext.onStudentLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (s.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                // Reached only after parsing and storage both succeeded.
                listenerContext.onStudentLoadedListener(studentVoList);
            }
        }
    }
    //endregion

    //endregion
}
