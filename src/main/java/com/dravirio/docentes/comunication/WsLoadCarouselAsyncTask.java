/*
 * Downloads the carousel and splash images for one center and carousel, and saves them in
 * CarouselStorage instead of handing them to the caller. doInBackground sends a GET through
 * CommunicationWS and parses the body as a JSON object into an ImageCarouselVo. It writes the
 * version, the splash image and the carousel list into the shared CarouselStorage instance, then
 * persists that instance with saveState. The listener only learns whether the load ended in
 * success, an error or an expired session, and must read the images back from storage.
 */
package com.dravirio.docentes.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.docentes.models.ImageCarouselVo;
import com.dravirio.docentes.models.ImageVo;
import com.dravirio.docentes.storage.CarouselStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WsLoadCarouselAsyncTask extends AsyncTask<String, String, String> {
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private OnLoadedCarouselListener listenerContext;
    private Integer errorCommunication;
    /**
     * Needed to obtain and save CarouselStorage from the background thread.
     */
    private Context context;

    public WsLoadCarouselAsyncTask(Context context) {
        this.context = context;
    }

    public void setListener(OnLoadedCarouselListener listenerContext){
        this.listenerContext = listenerContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Params must come in the order token, carousel id, center id; the URL places the center
        // id before the carousel id.
        String token = params[0];
        // Must be a decimal long, since it is later parsed with Long.parseLong and only
        // JSONException is caught.
        String carouselId = params[1];
        String idCenter = params[2];

        // Url para obtener las imagenes del carrusel
        String URL = "https://api.edu-portal.example/portal/api/v1.0/"
                + String.format("carrosel/%s/imgapp/%s/APP_PROFESORES",idCenter,carouselId);



        // Peticion de enviar datos al server
        CommunicationWS communicationWS = new CommunicationWS();
        List postParameters = new ArrayList();
        // Envio peticion al servidor
        communicationWS.sendDataByGet(postParameters, URL, token);

        // Si fue procesada la peticion
        if(communicationWS.isErrorCommunication()){
            // Checked before the web-service error, so a communication failure wins when both are
            // flagged.
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }else if(communicationWS.isErrorWS()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }else{
            // Respuesta del server
            String carouselJson = communicationWS.getDataServer();
            // Transforma String a JsonObject
            try {
                JSONObject jsonArray = new JSONObject(carouselJson);
                ImageCarouselVo imageCarouselVo= ImageCarouselVo.fromJson(jsonArray);
                // With a null result nothing is stored, yet the task still reports success.
                if (imageCarouselVo != null) {
                    CarouselStorage carouselStorage = CarouselStorage.getInstance(context);
                    // The version is keyed by carousel id, so each carousel keeps its own version.
                    carouselStorage.setVersion(Long.parseLong(carouselId),imageCarouselVo.getVersion());
                    // Without a splash image in the response, the stored splash is left as it was.
                    if(imageCarouselVo.getImageSplash() != null){
                        carouselStorage.setImagesSplashJson(imageCarouselVo.getImageSplash().toJSON());
                    }
                    carouselStorage.setImagesCarouselJson(ImageVo.toJsonArray(imageCarouselVo.getImageCarouselList()));
                    // The setters come first and saveState last, so all fields are persisted
                    // together.
                    carouselStorage.saveState(context);
                }
            } catch (JSONException e) {
                // A malformed body leaves storage untouched and still ends in RESPONSE_OK.
                e.printStackTrace();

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
                // Example: a 401 calls onExpiredSession; 404 calls the error callback with "404".
                if(errorCommunication == 401){
                    listenerContext.onExpiredSession();
                }else {
                    listenerContext.onLoadedCarouselErrorListener("" + errorCommunication);
                }
            }
            //Encaso de obtener respuesta del WS
        }else if(response.equalsIgnoreCase(RESPONSE_OK)){
            if(listenerContext != null) {
                listenerContext.onLoadedCarouselListener();
            }
        }
    }

    /**
     * The success callback carries no data, because the images are read from CarouselStorage.
     */
    public interface OnLoadedCarouselListener {
        public void onLoadedCarouselListener();
        public void onLoadedCarouselErrorListener(String errorMessage);
        public void onExpiredSession();
    }
}
