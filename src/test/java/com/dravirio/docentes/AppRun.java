/*
 * Drives the app end to end under Robolectric against the local backend and saves a numbered PNG
 * of each screen reached. It opens SplashActivity, waits, follows it to LoginActivity and signs in
 * with the "email" system property or Screens.TEACHER. It then clicks each navigation entry of
 * MainActivity in turn. Each save first lets the backend's pending work run and then draws the
 * whole window. The shot counter carries across these calls, so the files sort in the order the
 * screens were taken.
 */
package com.dravirio.docentes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app as a teacher would, with Robolectric as the host and the local backend of stubs/:
 * from SplashActivity through the sign-in to MainActivity and each of its sections, writing a PNG
 * of every screen reached under target/screens/. Not one of the tests; the README's start:
 *
 *     mvn -q test -Dtest=AppRun [-Demail=jorge.ruiz@colegio.example]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class AppRun {

    /**
     * JUnit applies the rule around run(), so the local backend is in place before the first
     * screen opens.
     */
    @Rule
    public LocalBackend local = new LocalBackend();

    private final File screens = new File("target/screens");
    /**
     * Counts the saved screens; save increments it before use, so the first file is 01-splash.png
     * and the second 02-login.png.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        // The result is ignored because the folder may already exist; FileOutputStream in save
        // fails if it does not.
        screens.mkdirs();
        SplashActivity splash = Screens.open(SplashActivity.class);
        save(splash, "splash");
        Screens.waitFor(1600);
        LoginActivity login = Screens.follow(splash, LoginActivity.class);
        save(login, "login");

        // Passing -Demail replaces the default teacher account for the sign-in.
        MainActivity main = Screens.signIn(login, System.getProperty("email", Screens.TEACHER));
        // The array order is the click order, and so also the numbering of the saved files.
        int[] sections = {
                R.id.id_text_view_navigation_left_main_groups,
                R.id.id_text_view_navigation_left_main_tutor,
                R.id.id_text_view_navigation_left_main_pec,
                R.id.id_text_view_navigation_left_main_tutorials,
                R.id.id_text_view_navigation_left_main_calendar,
                R.id.id_text_view_navigation_left_main_communication,
                R.id.id_text_view_navigation_left_main_incidents,
                R.id.id_text_view_navigation_left_main_suggestion};
        for (int section : sections) {
            Screens.click(main, section);
            // The file name comes from the resource entry name with its prefix cut off;
            // id_text_view_navigation_left_main_groups gives main_groups, saved as
            // 03-main_groups.png.
            save(main, main.getResources().getResourceEntryName(section).replace("id_text_view_navigation_left_", ""));
        }
    }

    private void save(Activity activity, String name) throws Exception {
        // Idling first lets pending backend work finish, so the picture shows the loaded data.
        LocalBackend.idle();
        View view = activity.getWindow().getDecorView().getRootView();
        // Bitmap.createBitmap throws on a zero width or height, so an unmeasured view still yields
        // a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Pantalla: " + file);
    }
}
