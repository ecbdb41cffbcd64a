/*
 * Handles Firebase Cloud Messaging callbacks for the app. A refreshed token is saved and persisted
 * through StateStorage, and it is registered with the server by WsRegisterDeviceAsyncTask only
 * when a session token is already stored. Each incoming data message is logged, its known keys are
 * copied into an Intent, and NotificationActivity is started from the service with showDialog set.
 * showMessageSend separately opens AlertDialogActivity with a given title and message.
 */
package com.dravirio.docentes;

import android.content.Intent;
import android.util.Log;

import com.dravirio.docentes.comunication.WsRegisterDeviceAsyncTask;
import com.dravirio.docentes.storage.StateStorage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService  {

    private static final String TAG = "MyFirebaseMsgServ";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NEW_TOKEN", "Token received");
        Log.d(TAG, "Refreshed token");
        if(token != null)
            setTokenFirebase(token);
    }

    /**
     * The token is saved and persisted before anything else, so it is kept even when no user
     * session exists yet; the server call happens only once a session token is stored.
     */
    private void setTokenFirebase(String refreshedToken)
    {
        StateStorage stateStorage = StateStorage.getInstance(this);
        stateStorage.setTokenFirebase(refreshedToken);
        stateStorage.saveState(this);

        String tokenSession = stateStorage.getToken();
        if(tokenSession != null){
            new WsRegisterDeviceAsyncTask(getApplicationContext()).execute(tokenSession, true);
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // Get hold of all data in the JSON payload
        for (String key : data.keySet()) {
            Log.i("NOTIFICATION", key + " = " + data.get(key));
        }

        String body = null;
        String title = null;

        // Pass the payload on to the notification screen
        Intent intent = new Intent(this, NotificationActivity.class);
        if(data != null)
        {
            // A key is copied only when the payload contains it, so a missing key leaves that
            // extra absent from the Intent; keys outside this list are logged above but not passed
            // on.
            if(data.containsKey("body"))
            {
                intent.putExtra("body", data.get("body"));
                body = data.get("body");
            }
            if(data.containsKey("title"))
            {
                intent.putExtra("title", data.get("title"));
                title = data.get("title");
            }
            if(data.containsKey("TYPE"))
            {
                intent.putExtra("TYPE", data.get("TYPE"));
            }
            if(data.containsKey("category"))
            {
                intent.putExtra("category", data.get("category"));
            }
            if(data.containsKey("code"))
            {
                intent.putExtra("code", data.get("code"));
            }
            if(data.containsKey("idAlumno"))
            {
                intent.putExtra("idAlumno", data.get("idAlumno"));
            }
            if(data.containsKey("codeFamilia"))
            {
                intent.putExtra("codeFamilia", data.get("codeFamilia"));
            }
            if(data.containsKey("idTutor"))
            {
                intent.putExtra("idTutor", data.get("idTutor"));
            }
            if(data.containsKey("idAnnotation"))
            {
                intent.putExtra("idAnnotation", data.get("idAnnotation"));
            }

        }

        // showDialog is set for every message, whatever the payload holds.
        intent.putExtra("showDialog", true);
        // startActivity is called from a Service, not an Activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start NotificationActivity in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    /**
     * Shows the title and message in a dialog with an OK button that cannot be dismissed by
     * cancelling, passing them as named extras to AlertDialogActivity.
     */
    public void showMessageSend(String title, String message) {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", title);
        intent.putExtra("ExtraNameAlertDialogMessage", message);
        intent.putExtra("ExtraNameAlertDialogButtonPos", "OK");
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
}
