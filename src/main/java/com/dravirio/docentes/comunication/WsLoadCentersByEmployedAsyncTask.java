package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.CentersVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Clase del tipo AsyncTask que recibe por parametro el token de seguridad del usuario.
 * Esta clase se encarga de obtener los centros ligados al empleado,
 * guardarlos y asegurar que haya un centro seleccionado valido.
 */
public class WsLoadCentersByEmployedAsyncTask extends AsyncTask<String, String, String> {
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnCentersLoadedListener listenerContext;
    private List<CentersVo> centersVoList;
    private Integer errorCommunication;
    private Context context;

    public WsLoadCentersByEmployedAsyncTask(Context context){
        this.context = context;
    }

    public void setListener(OnCentersLoadedListener listenerContext){
        this.listenerContext = listenerContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
        // Only the token is read. The center list comes from the employee behind that token.
        String token = params[0];
        // Url para obtener los centros del empleado
        String URL = "https://api.edu-portal.example/portal/api/v1.0/" + "centro/empleado";

        // Peticion de enviar datos al server
        CommunicationWS communicationWS = new CommunicationWS();
        List postParameters = new ArrayList();
        // Envio peticion al servidor
        communicationWS.sendDataByGet(postParameters, URL, token);

        // Si fue procesada la peticion
        if(communicationWS.isErrorCommunication()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }else if(communicationWS.isErrorWS()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }else{
            // Respuesta del server
            String centersJson = communicationWS.getDataServer();
            // Transforma String a JsonArray
            try {
                // The full list is stored before the selection is checked, so the storage holds
                // the new list even if a later step fails.
                JSONArray jsonArray = new JSONArray(centersJson);
                //Guardar todos los centros en el array
                StateStorage stateStorage = StateStorage.getInstance(context);
                stateStorage.setCentersList(jsonArray);
                // Indica si el centro seleccionado sigue en la lista
                boolean notExist = false;
                if (jsonArray.length() > 0) {
                    // Obtener el centro almacenado
                    CentersVo centerStore = CentersVo.fromJson(stateStorage.getCenterSelected());
                    // Comprobar si se tiene un elemento almacenado
                    if (centerStore != null) {
                        // Comprobar si se cuenta en la lista cargada
                        try {
                            // A malformed entry ends the scan through the inner catch. A match
                            // found before that entry still counts; later entries are not checked.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CentersVo centerWS = CentersVo.fromJson(jsonArray.getJSONObject(i));
                                //Si existe el centro guardado, no cambiar a default
                                if(centerStore.getIdCenter().equals(centerWS.getIdCenter())){
                                    notExist=true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Poner el primer elemento
                    if (!notExist) {
                        // For example, with a stored center of id 7 and loaded ids 3 and 5, center
                        // 3 becomes the selected one.
                        stateStorage.setCenterSelected(jsonArray.getJSONObject(0));
                    }
                } else {
                    // An empty list clears the selection, so no center stays selected.
                    stateStorage.setCenterSelected(null);
                }
                // The save is reached only if no JSONException was thrown above. Otherwise the
                // task still reports OK, with a null list.
                stateStorage.saveState(context);
                // The returned list is built from the same array that was stored, so the listener
                // and the storage agree.
                centersVoList = CentersVo.fromJson(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                centersVoList = null;
            }
        }
        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // Error de comunicacion con en server
        if(response.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || response.equalsIgnoreCase(RESPONSE_ERROR_WS)){
            if(listenerContext != null) {
                // A 401 ends the session. Any other code goes to the error callback as text.
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else {
                    listenerContext.onCentersLoadedErrorListener("" + errorCommunication);
                }
            }
            //Encaso de obtener respuesta del WS
        }else if(response.equalsIgnoreCase(RESPONSE_OK)){
            if(listenerContext != null) {
                listenerContext.onCentersLoadedListener(centersVoList);
            }
        }
    }

    /**
     * Interface que obliga las clases que la implementen a regresar un evento que indique si se
     * obtuvieron los centros correctamente o no. En caso de que exista un error con el envio de la
     * solicitud al WS se regresara un String con el codigo del error obtenido.
     */
    public interface OnCentersLoadedListener {
        public void onCentersLoadedListener(List<CentersVo> centersVoList);
        public void onCentersLoadedErrorListener(String errorMessage);
        public void onExpiredSession();
    }
}
