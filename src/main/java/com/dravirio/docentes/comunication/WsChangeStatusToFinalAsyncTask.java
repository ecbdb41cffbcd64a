/*
 * Requests the status-to-final change for a bulletin by issuing a GET to a path built from four
 * values, then reports the result to a listener on the UI thread. Unlike the tutorial tasks it
 * takes String parameters: the token first, then the four values that fill the path placeholders
 * in order. No body or query parameters are sent, so the whole request lives in the path.
 * onPostExecute routes code 401 to onExpiredSession, other failures to the error callback with the
 * code as text, and success to onChangeStatusListener.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

public class WsChangeStatusToFinalAsyncTask extends AsyncTask<String, String, String>
{
    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private Integer errorCommunication;
    private OnChangeStatusListener listenerContext;
    private Context context;

    public WsChangeStatusToFinalAsyncTask(Context context)
    {
        this.context = context;
    }


    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params)
    {
        String p_token = params[0];
        StringBuilder url = new StringBuilder(CommunicationWsConfiguration.WSDirUrlBase);
        // params[1] to params[4] fill the four placeholders in that order; with fewer than five
        // parameters the array access throws before any request is sent.
        url.append(String.format(CommunicationWsConfiguration.WSChangeStatusToFinalUrl, params[1], params[2], params[3], params[4]));

        // invoke the service
        CommunicationWS rest = new CommunicationWS();

        // An empty parameter list is passed, so only the path carries data.
        rest.sendDataByGet(new ArrayList<>(), url.toString(), p_token);
        // Transport failure is checked first, so it wins over a server error when both flags are
        // set.
        if (rest.isErrorCommunication())
        {
            this.errorCommunication = rest.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        else if (rest.isErrorWS())
        {
            this.errorCommunication = rest.getError();
            return RESPONSE_ERROR_WS;
        }
        else
        {
            return RESPONSE_OK;
        }
    }

    @Override
    protected void onPostExecute(String s)
    {
        super.onPostExecute(s);
        if ((s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION)) || (s.equalsIgnoreCase(RESPONSE_ERROR_WS)))
        {
            if (this.listenerContext != null)
            {
                // Code 401 goes to onExpiredSession instead of the error callback, which otherwise
                // receives the code as text.
                if ((errorCommunication == 401))
                {
                    this.listenerContext.onExpiredSession();
                }
                else
                {
                    this.listenerContext.onChangeStatusErrorListener(this.errorCommunication + "");
                }
            }
        }
        else if (s.equalsIgnoreCase(RESPONSE_OK))
        {

            if (this.listenerContext != null)
            {
                this.listenerContext.onChangeStatusListener();
            }
        }
    }

    /**
     * Listener there are the events fired.
     */
    public interface OnChangeStatusListener {
        void onChangeStatusListener();
        void onChangeStatusErrorListener(String code);
        void onExpiredSession();
    }

    public void setListener(OnChangeStatusListener listener)
    {
        this.listenerContext = listener;
    }
}
