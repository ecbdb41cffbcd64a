package com.dravirio.docentes.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Permisos en tiempo de ejecución que la app necesita antes de entrar: los de almacenamiento con
 * los que guarda las imágenes (ClassroomApp/IMG) y los adjuntos descargados. Desde Android 13 no
 * se conceden ni hacen falta, así que entonces no se piden.
 */
public class RuntimePermissionHelper {

    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    private static RuntimePermissionHelper instance = null;

    public static RuntimePermissionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RuntimePermissionHelper(context);
        }
        return instance;
    }

    private final Context context;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    private RuntimePermissionHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public boolean isAllPermissionAvailable() {
        return deniedPermissions().isEmpty();
    }

    /** Asks for the permissions still denied; the answer reaches the activity. */
    public void askPermissions() {
        Activity activity = activityRef.get();
        if (activity == null) return;
        List<String> denied = deniedPermissions();
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    /**
     * After a denial: asks again while the system still shows the request; once the person chose
     * not to be asked again, opens the app's settings so that they can be granted there.
     */
    public void requestPermissionsIfDenied() {
        Activity activity = activityRef.get();
        if (activity == null) return;
        for (String permission : deniedPermissions()) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                return;
            }
        }
        askPermissions();
    }

    private List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) continue;
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }
}
