/*
 * Fetches family name suggestions for a center and search text and hands them to a listener as a
 * map. doInBackground takes token, center id and keyword, posts the keyword as a JSON body, and on
 * success parses the reply as a JSON array whose elements each give a display value and a code. A
 * reply that cannot be parsed that way is reported like a server error. onPostExecute maps code
 * 401 to onExpiredSession, other failures to the error callback with the code as text, and success
 * to the ready callback with the map.
 */
package com.dravirio.docentes.comunication;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Autocomplete family names by keyword
 */
public class WsAutocompleteFamilyNameAsyncTask extends AsyncTask<Object, String, String>
{
    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private Integer errorCommunication;
    private OnFamilyNameListener listenerContext;

    /**
     * Written on the background thread and read in onPostExecute; keys are display values and
     * values are codes, in no fixed order. It is empty when the reply is an empty array and null
     * after a parse failure.
     */
    Map<String, String> listFamilyName;

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params)
    {
        String p_token = (String)params[0];
        String idCenter = (String)params[1];
        String keyword = (String)params[2];

        StringBuilder url = new StringBuilder(CommunicationWsConfiguration.WSDirUrlBase);
        url.append(String.format(CommunicationWsConfiguration.WSAutocompleteFamilyNameUrl , idCenter));

        // invoke the service
        CommunicationWS rest = new CommunicationWS();
        // If building the body fails it is set to null and the request is still sent, without the
        // keyword.
        JSONObject jEntrada = new JSONObject();
        try
        {
            jEntrada.put(CommunicationWsConfiguration.WSAutocompleteFamilyNameInputFieldKeyword, keyword);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            jEntrada = null;
        }

        rest.sendDataByPost(jEntrada, url.toString(), p_token);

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
            //Listado de resultados
            String data = rest.getDataServer();

            try
            {
                // Throws JSONException when the reply is not an array, and the loop below throws
                // it when an element lacks val or code; both land in the catch.
                JSONArray jsonArray = new JSONArray(data);
                listFamilyName = new HashMap<>();

                if (jsonArray.length() > 0)
                {
                    for(int i = 0; i < jsonArray.length(); i++)
                    {
                        // A repeated val overwrites the earlier entry, so two families with the
                        // same name leave only the last code.
                        listFamilyName.put(jsonArray.getJSONObject(i).getString(CommunicationWsConfiguration.WSAutocompleteFamilyNameOutputFieldVal), jsonArray.getJSONObject(i).getString(CommunicationWsConfiguration.WSAutocompleteFamilyNameOutputFieldCode));
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                listFamilyName = null;
                this.errorCommunication = rest.getError();
                // A parse failure takes the same route as a server error, so the listener cannot
                // tell the two apart.
                return RESPONSE_ERROR_WS;
            }
            // Reached only when the response was parsed, so the listener gets RESPONSE_OK with a
            // map.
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
                // errorCommunication can be null here, and comparing a null Integer with 401 would
                // throw on unboxing, so it is checked first.
                if ((errorCommunication != null && errorCommunication == 401))
                {
                    this.listenerContext.onExpiredSession();
                }
                else
                {
                    // A null code becomes the text "null" through string concatenation.
                    this.listenerContext.onFamilyNameErrorListener(this.errorCommunication + "");
                }
            }
        }
        else if (s.equalsIgnoreCase(RESPONSE_OK))
        {
            if (this.listenerContext != null)
            {
                // May receive an empty map; see listFamilyName.
                this.listenerContext.onFamilyNameReadyListener(this.listFamilyName);
            }
        }
    }

    /**
     * Listener there are the events fired.
     */
    public interface OnFamilyNameListener {
        void onFamilyNameReadyListener(Map<String, String> families);
        void onFamilyNameErrorListener(String code);
        void onExpiredSession();
    }

    public void setListener(OnFamilyNameListener listener)
    {
        this.listenerContext = listener;
    }
}
