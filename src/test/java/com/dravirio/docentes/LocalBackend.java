package com.dravirio.docentes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravirio.docentes.comunication.CommunicationWS;
import com.dravirio.docentes.comunication.CommunicationWsConfiguration;
import com.dravirio.docentes.storage.CarouselStorage;
import com.dravirio.docentes.storage.StateStorage;
import com.dravirio.docentes.util.DownloadImageService;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.SchoolBackend;
import gmail.GmailServer;
import s3.S3Server;

/**
 * Starts the local backend of stubs/, the Gmail and the S3 replacements for a test and points the
 * app's web-service calls, its Gmail client and its S3 client at them.
 * The tasks' background work runs on the calling thread, so that a test sees each answer in
 * order; their results reach the listeners when the main looper idles.
 */
public class LocalBackend extends ExternalResource {

    public SchoolBackend backend;
    public GmailServer gmail;
    public S3Server s3;

    @Override
    protected void before() throws Exception {
        // The storages are singletons that would keep an earlier test's application.
        for (Class<?> storage : new Class<?>[]{StateStorage.class, CarouselStorage.class}) {
            Field instance = storage.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        backend = SchoolBackend.start();
        System.setProperty(CommunicationWS.PROPERTY_BASE_URL, backend.url());
        gmail = GmailServer.start();
        System.setProperty(CommunicationWsConfiguration.GMAIL_ROOT_URL_PROPERTY, gmail.url());
        s3 = S3Server.start();
        System.setProperty(DownloadImageService.PROPERTY_S3_ENDPOINT, s3.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        System.clearProperty(CommunicationWS.PROPERTY_BASE_URL);
        System.clearProperty(CommunicationWsConfiguration.GMAIL_ROOT_URL_PROPERTY);
        System.clearProperty(DownloadImageService.PROPERTY_S3_ENDPOINT);
        backend.stop();
        gmail.stop();
        s3.stop();
    }

    /** Runs what is posted to the main thread, delayed posts and the tasks' results among it. */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // What runs may post more; a few rounds let chains of posts settle.
        for (int round = 0; round < 10 && !looper.getNextScheduledTaskTime().isZero(); round++) {
            looper.runToEndOfTasks();
        }
        looper.idle();
    }
}
