package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.StudentVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the students of a family in a year and reduces them to a single StudentVo, chosen by name
 * when more than one comes back.
 */
public class WsLoadStudentByYearAsyncTask extends AsyncTask<Object, String, String> {

    //region Attributes
    private StudentVo studentVo;
    private OnStudentLoadedListener listenerContext;
    private Integer errorCommunication;
    private Context context;
    //endregion

    //region Fixed Values
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_OK = "response_communication_OK";
    //endregion

    //region Constructor
    public WsLoadStudentByYearAsyncTask(Context context) {
        this.context = context;
    }
    //endregion

    //region Listener
    public void setListener(OnStudentLoadedListener listener) {
        this.listenerContext = listener;
    }

    public interface OnStudentLoadedListener{
        void onStudentLoadedListener(StudentVo studentVo);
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
        String year = (String) params[1];
        String familyCode = (String) params[2];
        // Params are positional: token, year, familyCode, nameStudent. Only the first three
        // build the URL, for example alumno/Y1/F2/alumnos. The name is used only to choose among
        // several results.
        String nameStudent=(String)params[3];
        //endregion

        //region Communication
        String serviceUrl = String.format("alumno/%s/%s/alumnos", year, familyCode);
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

                JSONArray jsonArray = new JSONArray(result);
                List<StudentVo> studentVoList = StudentVo.fromJson(jsonArray);

                // A null or empty list, or a body that fails to parse, yields RESPONSE_OK with a
                // null student.
                if( studentVoList != null && studentVoList.size() > 0 ){

                    if( studentVoList.size() == 1 ){

                        studentVo = studentVoList.get(0);

                    }else{

                        // Several students: keep the one whose name matches
                        for(StudentVo vo : studentVoList){

                            // The comparison is exact and case-sensitive. The loop does not stop
                            // at a hit, so with duplicate names the last match wins. If nothing
                            // matches, studentVo stays null.
                            if( vo.getName().equals(nameStudent) ){

                                studentVo = vo;
                            }
                        }
                    }
                }
                else{

                    studentVo = null;
                }

            }catch (JSONException jex){

                jex.printStackTrace();
                studentVo = null;

            }

            return RESPONSE_OK;

        }
        //endregion

    }

    /**
     * A 401 from either error path goes only to onExpiredSession. Other codes reach the error
     * callback as text, so 403 becomes "403".
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if( listenerContext != null ) {

                if( errorCommunication == 401 ){

                    listenerContext.onExpiredSession();

                }else {

                    listenerContext.onStudentLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (s.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                listenerContext.onStudentLoadedListener(studentVo);

            }

        }
    }
    //endregion

    //endregion
}
