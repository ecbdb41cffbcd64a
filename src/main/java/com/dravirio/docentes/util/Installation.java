package com.dravirio.docentes.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Identificador único de la instalación de la aplicación: un UUID aleatorio que se crea la primera
 * vez y se guarda en un fichero privado de la app, de modo que dura hasta que se desinstala o se
 * borran sus datos. Se llama desde hilos en segundo plano, por eso está sincronizado.
 */
public final class Installation {

    private static final String INSTALLATION_FILE = "INSTALLATION";

    private static String sID = null;

    private Installation() {
    }

    public static synchronized String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION_FILE);
            try {
                if (!installation.exists()) {
                    Files.write(installation.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                }
                sID = new String(Files.readAllBytes(installation.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
