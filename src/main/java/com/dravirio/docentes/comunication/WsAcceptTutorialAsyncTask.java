/*
 * Accepts one tutorial by POSTing its id in the path on a background thread, then reports the
 * result to a listener on the UI thread. doInBackground takes the session token and the tutorial
 * id as its two parameters, sends the request with a null body and reduces the CommunicationWS
 * flags to one of three result strings, keeping the error code. onPostExecute turns that string
 * into a callback: success, expired session for code 401, or an error with the code as text. The
 * listener is read only in onPostExecute, so it must be set before the task finishes; with none
 * set the result is dropped.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import org.json.JSONObject;

public class WsAcceptTutorialAsyncTask extends AsyncTask<Object, String, String>
{
    /**
     * Internal markers passed from doInBackground to onPostExecute; only which one is returned
     * matters.
     */
    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private Integer errorCommunication;
    private OnTutorialAcceptedListener listenerContext;

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params)
    {
        //Datos necesarios de la sesion actual
        String p_token = (String)params[0];
        String idTutorial = (String)params[1];

        StringBuilder url = new StringBuilder(CommunicationWsConfiguration.WSDirUrlBase);
        url.append(String.format(CommunicationWsConfiguration.WSAcceptTutorialUrl, idTutorial));

        // invoke the service
        CommunicationWS rest = new CommunicationWS();
        String result;
        JSONObject jEntrada =null;

        rest.sendDataByPost(jEntrada, url.toString(), p_token);

        // The communication error is checked before the server error, so when both flags are set
        // the communication result wins.
        if (rest.isErrorCommunication())
        {
            this.errorCommunication = rest.getError();
            result = RESPONSE_ERROR_COMMUNICATION;
        }
        else if (rest.isErrorWS())
        {
            this.errorCommunication = rest.getError();
            result = RESPONSE_ERROR_WS;
        }
        else
        {
            result = RESPONSE_OK;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s)
    {
        super.onPostExecute(s);
        if ((s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION)) || (s.equalsIgnoreCase(RESPONSE_ERROR_WS)))
        {
            if (this.listenerContext != null)
            {
                // Code 401 from either kind of failure goes to onExpiredSession instead of the
                // error callback.
                if ((errorCommunication == 401))
                {
                    this.listenerContext.onExpiredSession();
                }
                else
                {
                    // The code is passed as text, so 500 becomes "500".
                    this.listenerContext.onTutorialAcceptedErrorListener(this.errorCommunication + "");
                }
            }
        }
        else if (s.equalsIgnoreCase(RESPONSE_OK))
        {
            if (this.listenerContext != null)
            {
                this.listenerContext.onTutorialAcceptedListener();
            }
        }
    }

    /**
     * Listener there are the events fired.
     */
    public interface OnTutorialAcceptedListener {
        void onTutorialAcceptedListener();
        void onTutorialAcceptedErrorListener(String code);
        void onExpiredSession();
    }

    public void setListener(OnTutorialAcceptedListener listener)
    {
        this.listenerContext = listener;
    }
}
