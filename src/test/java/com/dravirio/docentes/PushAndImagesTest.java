/*
 * Tests what arrives from Firebase and the image cache against the stubs. A new token is sent to
 * the backend's device list. A data message goes through NotificationActivity and an
 * AlertDialogActivity answer to MainActivity, which routes by the message type. The
 * DownloadImageService started by the tutor list fills the file cache from the S3 stub, and the
 * splash and the student rows then show those files. The helpers drive each step by hand: receive
 * delivers a message, answerDialog feeds back the dialog's result, runImageCache builds and waits
 * on the started service, and assertShows polls a view's bitmap, whose real pixels come from the
 * native graphics mode.
 */
package com.dravirio.docentes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.util.DownloadImageService;
import com.dravirio.docentes.util.FileUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import s3.S3Server;

/** Push notifications, the device token, and the image cache (splash, carousel, student photos). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAndImagesTest {

    /**
     * Prefix of the S3 stub's object keys on disk: the bytes a test expects are read from
     * S3Server.OBJECTS under this folder plus the key, such as "alumnos/1006.png".
     */
    private static final String BUCKET = "api.school-app.example/";

    @Rule
    public LocalBackend local = new LocalBackend();

    /** A mounted storage, as on a device, for the image cache. */
    @Rule
    public ExternalResource storage = new ExternalResource() {
        @Override
        protected void before() {
            // Set before each test, so Environment.getExternalStorageState reports a mounted
            // storage while the app writes its cache files.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
    };

    @Test
    public void aNewFirebaseTokenRegistersTheDeviceAgainWithIt() throws Exception {
        Screens.startAndSignIn();

        // The service is created and its callback called directly, as Firebase would; idle then
        // delivers the registration task's result on the main looper.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-2");
        LocalBackend.idle();

        JSONArray devices = local.backend.data().getJSONArray("devices");
        // Sign-in already registered a device, and after the new token the stub still holds one
        // entry with that token, so the registration replaced it rather than adding a second one.
        assertEquals(1, devices.length());
        assertEquals("fcm-token-2", devices.getJSONObject(0).getString("pushId"));
        // 501 is the teacher's employee id in the stub data, the same one StartTest checks after
        // sign-in.
        assertEquals(501, devices.getJSONObject(0).getLong("idEmpleado"));
    }

    @Test
    public void aDataMessageAsksThenOpensTheScreenItsTypeNames() throws Exception {
        Screens.startAndSignIn();
        // Each row holds the message type, the student id, and the next-screen and supervisor
        // extras StudentsActivity must get; null marks a message with no student, which routes to
        // the communication section instead.
        String[][] messages = {
                {"PROF_A_TUTOR_NUEVA_ANOTACION_ALUMNO", "1001", StudentsActivity.GO_TO_ANNOTATION, StudentsActivity.SUPERVISOR_IS_TUTOR},
                {"PROF_A_PEC_NUEVA_ANOTACION_ALUMNO", "1004", StudentsActivity.GO_TO_ANNOTATION, StudentsActivity.SUPERVISOR_IS_PEC},
                {"PADRES_A_PROF_CONVOCATORIA_TUTORIA", "1002", StudentsActivity.GO_TO_TUTORIAL, StudentsActivity.SUPERVISOR_IS_TUTOR},
                {"SYS_A_TUTOR_AUSENCIA_INJUSTIFICADA", "1001", StudentsActivity.GO_TO_ABSENCES, StudentsActivity.SUPERVISOR_IS_TUTOR},
                {"SYS_A_PEC_AUSENCIA_INJUSTIFICADA", "1003", StudentsActivity.GO_TO_ABSENCES, StudentsActivity.SUPERVISOR_IS_PEC},
                {"HAS_AN_EMAIL", null, null, null}};
        for (String[] message : messages) {
            // receive asserts that the service started NotificationActivity and opens it; the
            // dialog it asks with is answered next.
            NotificationActivity notification = receive(message[0], message[1]);
            answerDialog(notification, Activity.RESULT_OK);
            // After RESULT_OK the notification activity starts MainActivity, and that MainActivity
            // starts StudentsActivity with the routed extras.
            MainActivity main = Screens.follow(notification, MainActivity.class);
            if (message[2] == null) {
                assertTrue(Screens.shown(main, R.id.id_frame_content_main) instanceof MainCommunicationFragment);
                continue;
            }
            Intent intent = Screens.started(main, StudentsActivity.class);
            assertEquals(message[2], intent.getStringExtra(StudentsActivity.EXTRA_GO_TO_NEXT_SCREEN));
            assertEquals(message[3], intent.getStringExtra(StudentsActivity.EXTRA_SUPERVISOR));
            // The id sent as a string, for example "1002", must come back as the Long inside the
            // StudentVo extra.
            assertEquals(Long.valueOf(message[1]), ((StudentVo) intent.getParcelableExtra(StudentsActivity.EXTRA_STUDENTS)).getIdStudent());
        }

        // Cancelling closes it and opens nothing.
        NotificationActivity notification = receive("PROF_A_TUTOR_NUEVA_ANOTACION_ALUMNO", "1001");
        // Same type and student as the first row, but answered with RESULT_CANCELED.
        answerDialog(notification, Activity.RESULT_CANCELED);
        assertTrue(notification.isFinishing());
        // The last activity started is still the dialog.
        assertEquals(AlertDialogActivity.class.getName(), shadowOf(notification).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStartLoadsTheCentersCarouselAndTheNextStartShowsItsSplash() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        // Opening the tutor list starts the DownloadImageService, whose intent runImageCache takes
        // from this activity's shadow.
        Screens.click(main, R.id.id_text_view_navigation_left_main_tutor);
        runImageCache(main);

        SplashActivity splash = Screens.open(SplashActivity.class);
        // The expected RGB at the centre of the splash image; the new SplashActivity can only show
        // it if the service cached it.
        assertShows(0x297D31, splash.findViewById(R.id.id_image_view_splash));
    }

    @Test
    public void theImageCacheDownloadsWhatIsMissingAndTheListShowsTheCachedPhotos() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        // 1001's photo is already in the cache (another picture): it is kept as it is.
        File kept = FileUtil.getFileImage("1001.png");
        // Another student's picture sits under 1001's file name, so the test can tell a kept file
        // from a downloaded one: a download would replace these bytes.
        Files.copy(new File(S3Server.OBJECTS, BUCKET + "alumnos/1006.png").toPath(), kept.toPath());

        Screens.click(main, R.id.id_text_view_navigation_left_main_tutor);
        DownloadImageService service = runImageCache(main);
        // The service stops itself at the end of its queue, not as soon as its start is handled.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, shadowOf(service).getStopSelfId());
        // The splash, both carousel images and the missing 1002 photo must match their S3 objects
        // byte for byte; FileUtil.getFileName maps each key to its cached file name.
        for (String key : new String[]{"carrusel/splash-norte.png", "carrusel/norte-1.png", "carrusel/norte-2.png", "alumnos/1002.png"}) {
            assertArrayEquals(key, Files.readAllBytes(new File(S3Server.OBJECTS, BUCKET + key).toPath()),
                    Files.readAllBytes(FileUtil.getFileImage(FileUtil.getFileName(key)).toPath()));
        }
        // 1001's file still holds the 1006 bytes copied in above, so a file already in the cache
        // is not downloaded again.
        assertArrayEquals(Files.readAllBytes(new File(S3Server.OBJECTS, BUCKET + "alumnos/1006.png").toPath()), Files.readAllBytes(kept.toPath()));

        // The list, opened again, shows each student's photo from the cache.
        Screens.click(main, R.id.id_text_view_navigation_left_main_tutor);
        // Row 0 reads the file kept under 1001's name and row 1 the downloaded 1002 photo; the two
        // expected centre colours differ, so a swap or a missing load fails.
        assertShows(0x4A3429, photo(main, 0));
        assertShows(0x1065C6, photo(main, 1));
    }

    /** Runs the DownloadImageService the screen started, as the host would, until its queue is done. */
    private static DownloadImageService runImageCache(Activity from) throws InterruptedException {
        // The next service the activity started must be DownloadImageService; its intent is passed
        // on unchanged to the built service.
        Intent intent = shadowOf(from).getNextStartedService();
        assertEquals(DownloadImageService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) delivers the start with flags 0 and start id 1, then the files are
        // awaited in real time.
        DownloadImageService service = Robolectric.buildService(DownloadImageService.class, intent).create().startCommand(0, 1).get();
        // The queue: the splash, the carousel, then the photos of the list (1001, 1002).
        for (int i = 0; i < 100 && FileUtil.getFileImage("1002.png").length() == 0; i++) {
            Screens.waitFor(50);
        }
        // The extra 200 ms lets the service finish its work after the last file appears, such as
        // the stop the caller asserts.
        Screens.waitFor(200);
        return service;
    }

    private static ImageView photo(Activity main, int row) {
        RecyclerView list = main.findViewById(R.id.id_recycler_view_supervised);
        // The same layout as Screens.laidOut: 1280 wide and at most 2000 tall, so the rows being
        // read have view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1280, 2000);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.id_image_view_item_student_photo);
    }

    /** Asserts the colour at the middle of the bitmap the view shows, giving Glide time to put it there. */
    private static void assertShows(int expected, ImageView view) throws InterruptedException {
        // 0 stands for no bitmap yet; the loop ends as soon as the colour matches or after 100
        // rounds.
        int colour = 0;
        for (int i = 0; i < 100 && colour != expected; i++) {
            Screens.waitFor(50);
            Drawable drawable = view.getDrawable();
            // The photo rows can show a RoundedBitmapDrawable and the splash a BitmapDrawable; any
            // other drawable counts as not loaded yet.
            Bitmap bitmap = drawable instanceof RoundedBitmapDrawable ? ((RoundedBitmapDrawable) drawable).getBitmap()
                    : drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            // The mask drops the alpha byte, so an opaque 0xFF4A3429 pixel compares equal to
            // 0x4A3429.
            colour = bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
        }
        // Hex strings make a failure show both colours readably.
        assertEquals(Integer.toHexString(expected), Integer.toHexString(colour));
    }

    /** Delivers a data message to the service as Firebase does, and opens what it starts. */
    private static NotificationActivity receive(String type, String idStudent) {
        Bundle data = new Bundle();
        data.putString("title", "Aviso");
        data.putString("body", "Hay novedades");
        // "TYPE" picks the route, and its values are the type strings listed in the test above.
        data.putString("TYPE", type);
        // Only messages about a student carry the student and family codes; HAS_AN_EMAIL is sent
        // without them.
        if (idStudent != null) {
            data.putString("idAlumno", idStudent);
            data.putString("codeFamilia", "7001");
        }
        // The RemoteMessage is built straight from the bundle, so its data map holds the keys
        // above.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // The activity the service started is read from the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        return Screens.open(NotificationActivity.class, started);
    }

    private static void answerDialog(Activity activity, int result) {
        // NotificationActivity asks with startActivityForResult, so the dialog is read from the
        // for-result queue and its answer is fed back as the activity result.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AlertDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Aviso", dialog.getStringExtra(AlertDialogActivity.EXTRA_NAME_TITLE));
        shadowOf(activity).receiveResult(dialog, result, null);
        // Idling runs what the result handler posts, such as the start of MainActivity that follow
        // then reads.
        LocalBackend.idle();
    }
}
