/*
 * Registers the device with the server. doInBackground builds a RegisterDeviceVo from the
 * constructor context and, when asked, clears its identifying fields. It serialises the object to
 * JSON and posts it with the session token. A state string and error code from doInBackground then
 * drive onPostExecute: 401 goes to onExpiredSession, other failures to the error callback, and
 * success to onRegisteredDeviceListener.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.RegisterDeviceVo;

import org.json.JSONException;
import org.json.JSONObject;

public class WsRegisterDeviceAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnRegisteredDeviceListener listenerContext;

    /**
     * Needed because RegisterDeviceVo is built from it inside doInBackground.
     */
    private Context context;

    private int errorCommunication;

    public interface OnRegisteredDeviceListener {
        public void onRegisteredDeviceListener();
        public void onRegisteredDeviceErrorListener(Integer error);
        public void onExpiredSession();
    }

    public WsRegisterDeviceAsyncTask(Context context) {

        this.context = context;
    }

    public void setListener(OnRegisteredDeviceListener listener) {
        this.listenerContext = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String state) {
        super.onPostExecute(state);
        if ((state.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION))
                || (state.equalsIgnoreCase(RESPONSE_ERROR_WS))) {
            if (listenerContext != null) {
                if (errorCommunication == 401) {
                    listenerContext.onExpiredSession();
                }
                else {
                    listenerContext.onRegisteredDeviceErrorListener(errorCommunication);
                }
            }
        }
        else if (state.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onRegisteredDeviceListener();
            }
        }
    }

    @Override
    protected String doInBackground(Object... params) {

        String inputToken = (String) params[0];
        // params[1] must be a Boolean; unboxing a null here throws.
        boolean keepData = (Boolean) params[1];

        RegisterDeviceVo registerDevice;

        // Stays null if construction or toJSON throws JSONException; the post below still goes
        // out, with a null body.
        JSONObject jsonDevice = null;
        try {
            registerDevice = new RegisterDeviceVo(context);
            // With keepData false, push id, employee id, NIF and email are nulled before
            // serialisation, so the request carries the device without those values; with true
            // they are sent as built.
            if (!keepData) {
                registerDevice.setPushId(null);
                registerDevice.setIdEmployed(null);
                registerDevice.setNif(null);
                registerDevice.setEmail(null);
            }
            jsonDevice = registerDevice.toJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommunicationWS communication =  new CommunicationWS();

        // Sent whether or not jsonDevice was built; the outcome is judged only by the flags on
        // communication.
        communication.sendDataByPost(jsonDevice,
                "https://api.school.example/app/api/v1.0/device/register",
                inputToken);

        if (communication.isErrorCommunication()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }
        return RESPONSE_OK;
    }
}
