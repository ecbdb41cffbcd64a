package com.dravirio.docentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.storage.StateStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the person and the host for the screen tests: opens the screens the app starts, taps,
 * and answers the screens that stand for other apps (sign-in, dialogs).
 */
public final class Screens {

    public static final String TEACHER = "lucia.martin@colegio.example";

    private Screens() {
    }

    /** Creates, starts and resumes the activity of the intent, then lets its work run. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        LocalBackend.idle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the given one started, checked to be of the type, and opened. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, started(from, type));
    }

    /** The next intent the activity started, checked to name the type. */
    public static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        LocalBackend.idle();
    }

    /** Taps the row at the position of the list with the id, laying the list out first. */
    public static void clickItem(View root, int recyclerId, int position) {
        RecyclerView list = laidOut(root, recyclerId);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position + " of " + list.getAdapter().getItemCount() + ", children " + list.getChildCount() + " w=" + list.getWidth(), holder);
        holder.itemView.performClick();
        LocalBackend.idle();
    }

    /** The row of the list that shows the text. */
    public static View row(Activity activity, int listId, String shown) {
        RecyclerView list = laidOut(activity.getWindow().getDecorView(), listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), shown)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + shown);
    }

    private static boolean shows(View view, String shown) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(shown)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), shown)) {
                return true;
            }
        }
        return false;
    }

    /** The list with the id, laid out so that its rows exist. */
    private static RecyclerView laidOut(View root, int recyclerId) {
        RecyclerView list = root.findViewById(recyclerId);
        assertNotNull("no list " + root.getResources().getResourceEntryName(recyclerId), list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1280, 2000);
        return list;
    }

    /** Lets real time pass for timers (the splash), running what they post. */
    public static void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            LocalBackend.idle();
        }
    }

    /** The fragment shown in the container of the activity. */
    public static Fragment shown(FragmentActivity activity, int container) {
        LocalBackend.idle();
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** Signs in from the login screen as the email, answering the sign-in screen. */
    public static MainActivity signIn(LoginActivity login, String email) {
        click(login, R.id.id_button_login);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        LocalBackend.idle();
        return follow(login, MainActivity.class);
    }

    /** Starts the app from its launcher screen and signs in as the teacher of the data. */
    public static MainActivity startAndSignIn() throws InterruptedException {
        SplashActivity splash = open(SplashActivity.class);
        waitFor(1600);
        LoginActivity login = follow(splash, LoginActivity.class);
        MainActivity main = signIn(login, TEACHER);
        assertNotNull(StateStorage.getInstance(main).getToken());
        return main;
    }
}
