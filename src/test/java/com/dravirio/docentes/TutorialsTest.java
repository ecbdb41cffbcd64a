package com.dravirio.docentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The tutorials with families and students, from the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    @Rule
    public LocalBackend local = new LocalBackend();

    @Test
    public void theTutorialsSectionListsThePendingTutorialsWithTheActionsOfEachState() throws Exception {
        MainActivity main = tutorials();

        RecyclerView list = main.findViewById(R.id.id_recycler_view_managements_tutorials);
        // Done, absent and cancelled tutorials are left out; the rest go by date.
        String[][] rows = {
                {"Familia de García López, Pablo", "Aceptada", "cancel"},
                {"Pérez Ruiz, Marta", "Aceptada", "cancel"},
                {"Familia de Pérez Ruiz, Marta", "Aceptada", "cancel"},
                {"Familia de Pérez Ruiz, Marta", "Pendiente del tutor", "confirm reject"},
                {"Familia de García López, Pablo", "Pendiente de la familia", "confirm cancel"},
                {"Horario libre", "Libre", "delete"},
                {"Horario libre", "Libre", "delete"}};
        assertEquals(rows.length, list.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            View row = row(main, i);
            assertEquals(rows[i][0], text(row, R.id.id_text_view_item_tutorials_student));
            assertEquals(rows[i][1], text(row, R.id.id_text_view_item_tutorials_state));
            assertEquals(rows[i][2], buttons(row));
        }
    }

    @Test
    public void acceptCancelRejectAndDeleteChangeTheTutorials() throws Exception {
        MainActivity main = tutorials();

        // Pending for the teacher: confirmed at once.
        click(row(main, 3), R.id.id_button_tutorials_confirm);
        assertEquals("ACEPTADO", state(8001));
        assertEquals("La tutoría se ha confirmado.", dialogMessage(main));
        // Pending for the family: confirmed after the question.
        click(row(main, 4), R.id.id_button_tutorials_confirm);
        answer(main, MainManagementTutorialsFragment.REQUEST_CODE_ACCEPT_TUTORIAL_PENDING_FAMILY, Activity.RESULT_OK, null);
        assertEquals("ACEPTADO", state(8002));

        click(row(main, 0), R.id.id_button_tutorials_cancel);
        assertEquals("CANCELADO_PROFESOR", state(8003));

        click(row(main, 5), R.id.id_button_tutorials_delete);
        assertEquals(null, local.backend.find("tutorias", "idTutoria", 8005));

        // The list read again shows what is left.
        main = tutorials(main);
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.id_recycler_view_managements_tutorials)).getAdapter().getItemCount());
    }

    // ---- helpers

    private MainActivity tutorials() throws Exception {
        return tutorials(Screens.startAndSignIn());
    }

    private MainActivity tutorials(MainActivity main) {
        Screens.click(main, R.id.id_text_view_navigation_left_main_tutorials);
        return main;
    }

    private String state(long id) throws Exception {
        return local.backend.find("tutorias", "idTutoria", id).getString("estado");
    }

    /** The row at the position of the tutorials list, laid out. */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.id_recycler_view_managements_tutorials);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1280, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        LocalBackend.idle();
    }

    /** The row's buttons that show. */
    private static String buttons(View row) {
        int[] ids = {R.id.id_button_tutorials_confirm, R.id.id_button_tutorials_cancel, R.id.id_button_tutorials_reject,
                R.id.id_button_tutorials_delete, R.id.id_button_tutorials_change};
        String[] names = {"confirm", "cancel", "reject", "delete", "change"};
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (row.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                shown.append(shown.length() > 0 ? " " : "").append(names[i]);
            }
        }
        return shown.toString();
    }

    /** Answers the dialog the host started for a result with the request code. */
    private static void answer(Activity host, int requestCode, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("no dialog", started);
        assertEquals(requestCode, started.requestCode);
        shadowOf(host).receiveResult(started.intent, resultCode, data);
        LocalBackend.idle();
    }

    /** The message of the dialog the host started last. */
    private static String dialogMessage(Activity host) {
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("no dialog", started);
        return started.getStringExtra(AlertDialogActivity.EXTRA_NAME_MESSAGE);
    }
}
