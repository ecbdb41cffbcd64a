/*
 * Robolectric tests of tutorials with families and students, driven through the screens the app
 * opens. Tutorials are listed, confirmed, cancelled, deleted, requested, recorded as done,
 * updated, finalised and made as free timetable slots. Each test signs in, reaches either the main
 * tutorials section or a student's screen through the tutorial deep link, and moves through panes
 * and dialog screens. Every step is followed by `LocalBackend.idle()`, and dialog screens started
 * for a result are answered with `answer` or `answerAssistance`. Results are checked in the
 * `tutorias` and `tutoriasAlumno` records of `local.backend` and in the message screen each action
 * ends with.
 */
package com.dravirio.docentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The tutorials with families and students, from the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    /**
     * Gives each test the seeded families, students and tutorials that the assertions read back
     * through `find`, `filter` and `calls`.
     */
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
        // Seven rows remain once done, absent and cancelled tutorials are filtered out of the
        // seed.
        assertEquals(rows.length, list.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            View row = row(main, i);
            assertEquals(rows[i][0], text(row, R.id.id_text_view_item_tutorials_student));
            assertEquals(rows[i][1], text(row, R.id.id_text_view_item_tutorials_state));
            assertEquals(rows[i][2], buttons(row));
        }
    }

    @Test
    public void acceptingCancellingAndDeletingChangeTheTutorials() throws Exception {
        MainActivity main = tutorials();

        // Pending for the teacher: confirmed at once.
        click(row(main, 3), R.id.id_button_tutorials_confirm);
        assertEquals("ACEPTADO", state(8001));
        assertEquals("La tutoría se ha confirmado.", dialogMessage(main));
        // Pending for the family: confirmed after the question.
        click(row(main, 4), R.id.id_button_tutorials_confirm);
        answer(main, MainManagementTutorialsFragment.REQUEST_CODE_ACCEPT_TUTORIAL_PENDING_FAMILY, Activity.RESULT_OK, null);
        assertEquals("ACEPTADO", state(8002));

        // Row 0 is 8003, so the teacher's cancel sets CANCELADO_PROFESOR.
        click(row(main, 0), R.id.id_button_tutorials_cancel);
        assertEquals("CANCELADO_PROFESOR", state(8003));

        // Row 5 is the free slot 8005. Deleting it removes the record, so `find` returns null.
        click(row(main, 5), R.id.id_button_tutorials_delete);
        assertEquals(null, local.backend.find("tutorias", "idTutoria", 8005));

        // The list read again shows what is left.
        main = tutorials(main);
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.id_recycler_view_managements_tutorials)).getAdapter().getItemCount());
    }

    @Test
    public void aTutorialIsRequestedOnAFreeSlotAndTheFamilyInvited() throws Exception {
        MainActivity main = tutorials();
        // RESULT_OK to the New question selects a request for a future free slot rather than
        // recording a past tutorial.
        View pane = newTutorialPane(main, Activity.RESULT_OK);

        select(pane, R.id.id_spinner_tutorial_details_student, "García López, Pablo");
        // Date position 2 selects the free slot 8005, which the request turns into a tutorial
        // pending for the family.
        select(pane, R.id.id_spinner_tutorial_details_date, 2);
        type(pane, R.id.id_edit_text_tutorial_details_themes, "Horario de estudio");
        type(pane, R.id.id_edit_text_tutorial_details_objectives, "Acordar un horario");
        Screens.click(main, R.id.id_button_managements_tutorials_create);
        // Yes: the family is asked to confirm it.
        answer(main, MainManagementTutorialsFragment.REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION, Activity.RESULT_OK, null);

        JSONObject requested = local.backend.find("tutorias", "idTutoria", 8005);
        assertEquals("PDTE_FAMILIA", requested.getString("estado"));
        assertEquals(1001, requested.getLong("idAlumno"));
        assertEquals("Horario de estudio", requested.getString("temas"));
        assertEquals("La solicitud de tutoría se ha enviado.", dialogMessage(main));
        // The invitation goes to the family's addresses.
        assertTrue(local.backend.calls().contains("GET profesor/emailFamilia/7001"));
    }

    @Test
    public void aRequestIsCheckedForSlotStudentThemeAndObjectivesInThatOrder() throws Exception {
        MainActivity main = tutorials();
        View pane = newTutorialPane(main, Activity.RESULT_OK);

        // With nothing filled, validation names the date first. Each later assertion fills only
        // the field the previous message named, so the messages prove the order: date, student,
        // themes, objectives.
        assertEquals("Selecciona la fecha de la tutoría.", create(main));
        select(pane, R.id.id_spinner_tutorial_details_date, 2);
        assertEquals("Selecciona un alumno.", create(main));
        select(pane, R.id.id_spinner_tutorial_details_student, "Pérez Ruiz, Marta");
        assertEquals("Escribe los temas de la tutoría.", create(main));
        type(pane, R.id.id_edit_text_tutorial_details_themes, "Convivencia");
        assertEquals("Escribe los objetivos de la tutoría.", create(main));
        type(pane, R.id.id_edit_text_tutorial_details_objectives, "Mejorar la relación");
        create(main);
        // With every field set, create passes validation and starts the confirmation screen
        // instead of showing a toast.
        assertEquals(MainManagementTutorialsFragment.REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION,
                shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aTutorialThatTookPlaceIsRecordedWithWhoAttended() throws Exception {
        MainActivity main = tutorials();
        // Not a request: one that already took place.
        View pane = newTutorialPane(main, Activity.RESULT_CANCELED);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        select(pane, R.id.id_spinner_tutorial_details_student, "García López, Pablo");
        pickDate(pane, R.id.id_edit_text_tutorial_details_date, day);
        pickTime(pane, R.id.id_edit_text_tutorial_details_time_initial, 10, 0);
        // Times 10:00 to 10:45 give a 45-minute span: 45 × 60000 = 2,700,000 ms between start and
        // end.
        pickTime(pane, R.id.id_edit_text_tutorial_details_time_final, 10, 45);
        type(pane, R.id.id_edit_text_tutorial_details_themes, "Faltas de asistencia");
        type(pane, R.id.id_edit_text_tutorial_details_objectives, "Conocer el motivo");
        type(pane, R.id.id_edit_text_tutorial_details_summary, "Estuvo enfermo; trae justificante.");
        Screens.click(main, R.id.id_button_managements_tutorials_create_done);
        // Assistance option 2 is stored as AMBOS. Other tests map option 0 to PADRE and option 1
        // to MADRE.
        answerAssistance(main, 2);

        // The new record's id is not known, so it is found by its unique summary.
        JSONArray recorded = local.backend.filter("tutorias", "resumen", "Estuvo enfermo; trae justificante.");
        assertEquals(1, recorded.length());
        JSONObject done = recorded.getJSONObject(0);
        assertEquals("REALIZADA", done.getString("estado"));
        assertEquals("AMBOS", done.getString("asistencia"));
        assertEquals(1001, done.getLong("idAlumno"));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(done.getLong("fxTutoriaInicio"));
        // The start keeps the day picked three days back and hour 10. Only `DAY_OF_YEAR` and the
        // hour are compared, not the full instant.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(45 * 60000, done.getLong("fxTutoriaFin") - done.getLong("fxTutoriaInicio"));
        assertEquals("La tutoría realizada se ha registrado.", dialogMessage(main));
    }

    @Test
    public void aTutorialsThemeObjectivesAndNotesAreUpdated() throws Exception {
        MainActivity main = tutorials();
        // Row 3 (8001) opens in the detail pane with its stored theme already filled in.
        row(main, 3).performClick();
        LocalBackend.idle();
        View pane = pane(main);
        assertEquals("Rendimiento en Matemáticas", text(pane, R.id.id_edit_text_tutorial_details_themes));

        type(pane, R.id.id_edit_text_tutorial_details_objectives, "Plan de repaso semanal");
        type(pane, R.id.id_edit_text_tutorial_details_notes, "Pedir las notas del examen");
        Screens.click(main, R.id.id_button_managements_tutorial_update);

        JSONObject updated = local.backend.find("tutorias", "idTutoria", 8001);
        assertEquals("Plan de repaso semanal", updated.getString("objetivos"));
        assertEquals("Pedir las notas del examen", updated.getString("notes"));
        // Saving the text fields leaves the state as it was, still pending for the teacher.
        assertEquals("PDTE_PROFESOR", updated.getString("estado"));
        assertEquals("Los datos de la tutoría se han guardado.", dialogMessage(main));
    }

    @Test
    public void anAcceptedTutorialIsFinalisedWithWhoAttendedOrTheFamilyMarkedAbsent() throws Exception {
        MainActivity main = tutorials();
        // Opening the pane of a done tutorial first leaves the next finalising as it is.
        newTutorialPane(main, Activity.RESULT_CANCELED);

        // Row 0 (8003) is a family tutorial. OK to the finalise question means the meeting took
        // place, so the assistance dialog follows, and option 0 records PADRE.
        finalise(main, 0, "La familia apoyará el plan.", Activity.RESULT_OK);
        answerAssistance(main, 0);
        JSONObject family = local.backend.find("tutorias", "idTutoria", 8003);
        assertEquals("REALIZADA", family.getString("estado"));
        assertEquals("PADRE", family.getString("asistencia"));
        assertEquals("La familia apoyará el plan.", family.getString("resumen"));

        // A tutorial with the student is finalised through its own call.
        finalise(main, 1, "Hará un horario semanal.", Activity.RESULT_OK);
        answerAssistance(main, 3);
        assertEquals("REALIZADA", state(8004));
        assertEquals("Las conclusiones de la tutoría se han enviado.", dialogMessage(main));
        assertEquals("Hará un horario semanal.", text(pane(main), R.id.id_text_view_tutorial_details_summary));

        // RESULT_CANCELED means the family did not come. Tutorial 8010 becomes AUSENTE with no
        // assistance dialog, which is why none is answered.
        finalise(main, 2, "No vinieron.", Activity.RESULT_CANCELED);
        assertEquals("AUSENTE", state(8010));
        assertEquals("Se ha registrado que la familia no asistió a la tutoría.", dialogMessage(main));
    }

    @Test
    public void freeSlotsAreCreatedForADateAndForAWeekdayAcrossAMonth() throws Exception {
        MainActivity main = tutorials();
        View pane = timetablePane(main);

        // One date: two turns of 30 minutes from 19:00.
        click(pane, R.id.id_radio_button_configuration_timetable_select_day);
        // The single-date option hides the month chooser.
        assertEquals(View.GONE, pane.findViewById(R.id.id_view_configuration_timetable_choose_month).getVisibility());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 7);
        pickDate(pane, R.id.main_tutorial_configuration_timetable_select_day_month, day);
        // Spinner positions run two ahead of the values they stand for. Hour position 2 + 19 = 21
        // is 19:00, and minute position 2 is :00, which the slots asserted below confirm.
        select(pane, R.id.id_spinner_configuration_timetable_choose_time_ini_hour, 2 + 19);
        select(pane, R.id.id_spinner_configuration_timetable_choose_time_ini_min, 2);
        click(pane, R.id.id_radio_button_configuration_timetable_select_duration_30);
        click(pane, R.id.id_button_student_configuration_timetable_turn_more);
        click(pane, R.id.id_button_student_configuration_timetable_turn_more);
        // Each tap on more adds a turn, so two taps give "2 turnos".
        assertEquals("2 turnos", text(pane, R.id.id_text_view_configuration_timetable_num_turns_time));
        Screens.click(main, R.id.id_button_managements_tutorial_send_timetable);

        assertEquals("El horario de tutorías se ha guardado.", dialogMessage(main));
        day.set(Calendar.HOUR_OF_DAY, 19);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Two 30-minute turns from 19:00 on the picked day start at t and t + 1,800,000 ms.
        assertEquals(Arrays.asList(day.getTimeInMillis(), day.getTimeInMillis() + 30 * 60000), newSlots());

        // Every Monday of next month, one turn of 40 minutes from 20:00; day and 15 minutes are
        // left first.
        pane = timetablePane(main);
        // Day then month, and 15 then 40 minutes, are chosen in turn. This checks that switching
        // replaces the earlier choice and updates the explanation.
        click(pane, R.id.id_radio_button_configuration_timetable_select_day);
        click(pane, R.id.id_radio_button_configuration_timetable_select_month);
        click(pane, R.id.id_radio_button_configuration_timetable_select_duration_15);
        click(pane, R.id.id_radio_button_configuration_timetable_select_duration_40);
        assertEquals("Cada turno dura 40 minutos. Elige cuántos turnos seguidos quieres crear.",
                text(pane, R.id.id_text_view_student_configuration_timetable_explication));
        assertEquals(View.VISIBLE, pane.findViewById(R.id.id_view_configuration_timetable_choose_month).getVisibility());
        assertEquals(View.GONE, pane.findViewById(R.id.id_view_configuration_timetable_choose_day_month).getVisibility());
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, 1);
        // The month spinner also runs two ahead of the 0-based `Calendar.MONTH` index. Next month
        // with index 2 would be position 4.
        select(pane, R.id.id_spinner_configuration_timetable_choose_month, 2 + month.get(Calendar.MONTH));
        // The weekday spinner's position is the `Calendar` constant itself, so `MONDAY` (2) picks
        // Monday.
        select(pane, R.id.id_spinner_configuration_timetable_choose_day, Calendar.MONDAY);
        select(pane, R.id.id_spinner_configuration_timetable_choose_time_ini_hour, 2 + 20);
        select(pane, R.id.id_spinner_configuration_timetable_choose_time_ini_min, 2);
        click(pane, R.id.id_button_student_configuration_timetable_turn_more);
        Screens.click(main, R.id.id_button_managements_tutorial_send_timetable);

        List<Long> mondays = new ArrayList<>();
        // Walks day by day from the 1st until the month index changes. It collects 20:00 on each
        // Monday, giving the starts one weekly turn should produce.
        for (int target = month.get(Calendar.MONTH); month.get(Calendar.MONTH) == target; month.add(Calendar.DAY_OF_MONTH, 1)) {
            if (month.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                month.set(Calendar.HOUR_OF_DAY, 20);
                month.set(Calendar.MINUTE, 0);
                month.set(Calendar.SECOND, 0);
                month.set(Calendar.MILLISECOND, 0);
                mondays.add(month.getTimeInMillis());
            }
        }
        // The first two new slots are the 19:00 pair above; the month's Mondays follow in date
        // order.
        assertEquals(mondays, newSlots().subList(2, 2 + mondays.size()));

        // Two turns of 40 minutes from 23:00 end past midnight; the next dates are still Mondays.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        pane = timetablePane(main);
        click(pane, R.id.id_radio_button_configuration_timetable_select_day);
        click(pane, R.id.id_radio_button_configuration_timetable_select_month);
        select(pane, R.id.id_spinner_configuration_timetable_choose_month, 2 + next.get(Calendar.MONTH));
        select(pane, R.id.id_spinner_configuration_timetable_choose_day, Calendar.MONDAY);
        select(pane, R.id.id_spinner_configuration_timetable_choose_time_ini_hour, 2 + 23);
        select(pane, R.id.id_spinner_configuration_timetable_choose_time_ini_min, 2);
        click(pane, R.id.id_radio_button_configuration_timetable_select_duration_15);
        click(pane, R.id.id_radio_button_configuration_timetable_select_duration_40);
        // Two 40-minute turns from 23:00 begin at 23:00 and 23:40, so the second ends at 00:20 the
        // following day.
        click(pane, R.id.id_button_student_configuration_timetable_turn_more);
        click(pane, R.id.id_button_student_configuration_timetable_turn_more);
        Screens.click(main, R.id.id_button_managements_tutorial_send_timetable);
        List<Long> lateTurns = newSlots().subList(2 + mondays.size(), newSlots().size());
        // Each Monday of the month gains both turns, so there are twice as many starts, and each
        // start still falls on a Monday.
        assertEquals(2 * mondays.size(), lateTurns.size());
        for (long start : lateTurns) {
            next.setTimeInMillis(start);
            assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
        }
    }

    @Test
    public void slotsThatOverlapOtherTutorialsAreLeftOutWithTheOverlapAnswer() throws Exception {
        MainActivity main = tutorials();
        View pane = timetablePane(main);

        // Two turns of 15 minutes from 17:10 on the day of the free slots up to 17:20.
        click(pane, R.id.id_radio_button_configuration_timetable_select_day);
        Calendar day = Calendar.getInstance();
        // Uses the date of free slot 8006 so the new turns land on the same day as the slots that
        // end at 17:20.
        day.setTimeInMillis(local.backend.find("tutorias", "idTutoria", 8006).getLong("fxTutoriaInicio"));
        pickDate(pane, R.id.main_tutorial_configuration_timetable_select_day_month, day);
        select(pane, R.id.id_spinner_configuration_timetable_choose_time_ini_hour, 2 + 17);
        // Minute position 2 + 10 is :10, so the turns are 17:10–17:25 and 17:25–17:40.
        select(pane, R.id.id_spinner_configuration_timetable_choose_time_ini_min, 2 + 10);
        click(pane, R.id.id_radio_button_configuration_timetable_select_duration_15);
        click(pane, R.id.id_button_student_configuration_timetable_turn_more);
        click(pane, R.id.id_button_student_configuration_timetable_turn_more);
        Screens.click(main, R.id.id_button_managements_tutorial_send_timetable);

        assertEquals("El horario de tutorías se ha guardado, salvo los turnos que coincidían con otras tutorías.", dialogMessage(main));
        day.set(Calendar.HOUR_OF_DAY, 17);
        day.set(Calendar.MINUTE, 25);
        // 17:10–17:25 overlaps the slots up to 17:20 and is dropped. Only the 17:25 start is
        // saved, and the message reports the left-out turns.
        assertEquals(Arrays.asList(day.getTimeInMillis()), newSlots());
    }

    @Test
    public void aStudentsFamilyTutorialsShowTheCurrentTermAndTheHistory() throws Exception {
        StudentsActivity students = familyTutorials(1001);

        // The current term, newest first, with the free slots to take.
        String[][] rows = {{"Horario libre", "Libre"}, {"Horario libre", "Libre"},
                {"Familia de García López, Pablo", "Pendiente de la familia"},
                {"Familia de García López, Pablo", "Cancelada por la familia"},
                {"Familia de García López, Pablo", "Aceptada"}};
        assertEquals(rows.length, ((RecyclerView) students.findViewById(R.id.id_recycler_view_managements_tutorials)).getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(row(students, i), R.id.id_text_view_item_tutorials_student));
            assertEquals(rows[i][1], text(row(students, i), R.id.id_text_view_item_tutorials_state));
        }

        // The history, read only.
        Screens.click(students, R.id.id_button_managements_tutorials_hisotirc);
        assertEquals(1, ((RecyclerView) students.findViewById(R.id.id_recycler_view_managements_tutorials)).getAdapter().getItemCount());
        row(students, 0).performClick();
        LocalBackend.idle();
        assertEquals("La familia conoce las normas del centro.", text(pane(students), R.id.id_text_view_tutorial_details_summary));
        assertEquals(View.GONE, students.findViewById(R.id.id_button_managements_tutorial_update).getVisibility());

        // Back in the term, the accepted tutorial is finalised, even after the pane of a done
        // tutorial was opened.
        Screens.click(students, R.id.id_button_managements_tutorials_trimester);
        Screens.click(students, R.id.id_button_managements_tutorials_new);
        // RESULT_CANCELED to New opens the done-tutorial pane first. Row 4 (8003) is still
        // finalised normally after it.
        answer(students, StudentTutorialsFamilyFragment.REQUEST_CODE_NEW_TUTORIAL_OPTIONS, Activity.RESULT_CANCELED, null);
        row(students, 4).performClick();
        LocalBackend.idle();
        type(pane(students), R.id.id_edit_text_tutorial_details_summary, "Mejoran las notas.");
        Screens.click(students, R.id.id_button_managements_tutorial_finalize);
        answer(students, StudentTutorialsFamilyFragment.REQUEST_CODE_FINALIZE_TUTORIAL, Activity.RESULT_OK, null);
        // Assistance option 1 is stored as MADRE.
        answerAssistance(students, 1);
        JSONObject finalised = local.backend.find("tutorias", "idTutoria", 8003);
        assertEquals("REALIZADA", finalised.getString("estado"));
        assertEquals("MADRE", finalised.getString("asistencia"));
    }

    @Test
    public void aStudentTutorialIsRegisteredWithDateTimesAndTopicsAndKeptInTheHistory() throws Exception {
        StudentsActivity students = familyTutorials(1002);
        Screens.click(students, R.id.id_text_view_navigation_left_student_tutorials_student);

        // The history: each tutorial's topics in the pane.
        row(students, 0).performClick();
        LocalBackend.idle();
        // Topics are listed one per line as " - topic".
        assertEquals(" - Técnicas de estudio\n", text(pane(students), R.id.id_text_view_tutorial_student_detail_description));

        Screens.click(students, R.id.id_button_managements_tutorials_new);
        View pane = pane(students);
        // The suggested topics, with how often the student dealt with each.
        View studied = suggestion(pane, R.id.id_recycler_view_tutorial_student_suggestions_main, "Técnicas de estudio");
        // The main suggestions count how many past tutorials covered each topic. Técnicas de
        // estudio appears in one.
        assertEquals("1", text(studied, R.id.id_text_view_item_suggestion_num));
        pickDate(pane, R.id.id_edit_text_student_tutorial_date, Calendar.getInstance());
        pickTime(pane, R.id.id_edit_text_student_tutorial_time_initial, 9, 0);
        // The end time fills itself one hour after the start: 9:00 gives 10:00. The stored span
        // checked below is 60 × 60000 = 3,600,000 ms.
        assertEquals("10:00", text(pane, R.id.id_edit_text_student_tutorial_time_final));
        suggestion(pane, R.id.id_recycler_view_tutorial_student_suggestions, "Uso responsable del móvil").performClick();
        Screens.click(students, R.id.id_button_managements_tutorials_create_done);
        answer(students, StudentTutorialsStudentFragment.REQUEST_CODE_TUTORIAL_REGISTER, Activity.RESULT_OK, null);

        assertEquals("La tutoría se ha registrado correctamente.", dialogMessage(students));
        JSONArray history = local.backend.filter("tutoriasAlumno", "idAlumno", 1002);
        assertEquals(2, history.length());
        // Index 1 is the record just added after the seeded one.
        JSONObject registered = history.getJSONObject(1);
        assertEquals("Uso responsable del móvil", registered.getJSONArray("temasTratados").getJSONObject(0).getString("titulo"));
        assertEquals(60 * 60000, registered.getLong("fxTutoriaFin") - registered.getLong("fxTutoriaInicio"));
        JSONObject student = local.backend.find("students", "idAlumno", 1002);
        // Registering also marks the student's monthly tutorial done and appends the topic to the
        // student's own topic list.
        assertTrue(student.getBoolean("isTutoriaMesHecha"));
        assertEquals("Uso responsable del móvil", student.getJSONArray("tutoriaTemasTratados").getJSONObject(1).getString("titulo"));

        // A tutorial's topics shown here leave the family tutorials' pane working.
        row(students, 0).performClick();
        LocalBackend.idle();
        Screens.click(students, R.id.id_text_view_navigation_left_student_tutorials_family);
        row(students, 0).performClick();
        LocalBackend.idle();
        assertTrue(Screens.shown(students, R.id.id_frame_managements_tutorials_content_details) instanceof TutorialDetailFragment);
    }

    @Test
    public void onAPhoneTheSupervisedListRegistersAStudentTutorialAndShowsTheHistory() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_tutor);

        // On a phone, the supervised row's register button opens the student tutorial form as its
        // own activity.
        click(supervised(main, "Pérez Ruiz, Marta"), R.id.id_button_item_supervised_register);
        TutorialStudentActivity register = Screens.follow(main, TutorialStudentActivity.class);
        View screen = register.findViewById(android.R.id.content);
        pickDate(screen, R.id.id_edit_text_student_tutorial_date, Calendar.getInstance());
        pickTime(screen, R.id.id_edit_text_student_tutorial_time_initial, 12, 30);
        pickTime(screen, R.id.id_edit_text_student_tutorial_time_final, 13, 0);
        suggestion(screen, R.id.id_recycler_view_tutorial_student_suggestions_main, "Convivencia en el aula").performClick();
        Screens.click(register, R.id.id_button_tutorial_student_register);
        // The confirmation comes back to the screen itself.
        answer(register, 123, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
        assertEquals(2, local.backend.filter("tutoriasAlumno", "idAlumno", 1002).length());

        click(supervised(main, "Pérez Ruiz, Marta"), R.id.id_button_item_supervised_historic);
        TutorialStudentHistoricActivity historic = Screens.follow(main, TutorialStudentHistoricActivity.class);
        // The history lists both records, the new one first.
        RecyclerView list = historic.findViewById(R.id.id_recycler_view_tutorial_student_historic);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first.
        assertEquals(" - Convivencia en el aula\n", text(item(list, 0), R.id.id_text_view_item_tutorial_historic_description));
        assertEquals(" - Técnicas de estudio\n", text(item(list, 1), R.id.id_text_view_item_tutorial_historic_description));
    }

    // ---- helpers

    private MainActivity tutorials() throws Exception {
        // Signs in and opens the tutorials section.
        return tutorials(Screens.startAndSignIn());
    }

    private MainActivity tutorials(MainActivity main) {
        // Tapping the section again reloads its list from the backend; the test that deletes and
        // cancels relies on this.
        Screens.click(main, R.id.id_text_view_navigation_left_main_tutorials);
        return main;
    }

    /** The New button and the answer to its question: request one (OK) or record one done. */
    private static View newTutorialPane(MainActivity main, int resultCode) {
        // New first asks what kind of tutorial to make. The answer code chooses the pane that
        // appears in the detail frame.
        Screens.click(main, R.id.id_button_managements_tutorials_new);
        answer(main, MainManagementTutorialsFragment.REQUEST_CODE_NEW_TUTORIAL_OPTIONS, resultCode, null);
        return pane(main);
    }

    private static View pane(FragmentActivity activity) {
        // The view of whatever fragment currently fills the detail frame, so it must be called
        // again after the pane changes.
        return Screens.shown(activity, R.id.id_frame_managements_tutorials_content_details).getView();
    }

    /** Taps Create and gives the toast it showed, if any. */
    private static String create(MainActivity main) {
        // Cleared first, so the result is null when Create shows no toast, instead of an older
        // toast's text.
        ShadowToast.reset();
        Screens.click(main, R.id.id_button_managements_tutorials_create);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void select(View root, int spinnerId, int position) {
        Spinner spinner = root.findViewById(spinnerId);
        spinner.setSelection(position);
        LocalBackend.idle();
        // Fails if the spinner did not keep the position, for example one past its last item.
        assertEquals(position, spinner.getSelectedItemPosition());
    }

    private static void select(View root, int spinnerId, String item) {
        Spinner spinner = root.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared with `equals`, so this only matches adapters whose items are the
            // strings shown. It throws when no item matches.
            if (item.equals(spinner.getItemAtPosition(i))) {
                select(root, spinnerId, i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Opens the row's tutorial, writes the summary and answers the finalise question. */
    private static void finalise(MainActivity main, int position, String summary, int attended) {
        row(main, position).performClick();
        LocalBackend.idle();
        // Only the summary is written before Finalise; the answer code decides between attended
        // (OK) and absent.
        type(pane(main), R.id.id_edit_text_tutorial_details_summary, summary);
        Screens.click(main, R.id.id_button_managements_tutorial_finalize);
        answer(main, MainManagementTutorialsFragment.REQUEST_CODE_FINALIZE_TUTORIAL, attended, null);
    }

    /** Answers the assistance dialog the host started, choosing the option at the position. */
    private static void answerAssistance(Activity host, int option) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MainManagementTutorialsFragment.REQUEST_CODE_ASSISTANCE_TUTORIAL, started.requestCode);
        // Opens the assistance screen with a copy of the started intent. It runs for real so its
        // own result reaches the host.
        AlertDialogAssistanceTutorialActivity dialogActivity = Screens.open(AlertDialogAssistanceTutorialActivity.class, new Intent(started.intent));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Chooses the option at that list position. The mapping the tests rely on is 0 PADRE, 1
        // MADRE, 2 AMBOS.
        dialog.getListView().performItemClick(null, option, option);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idle();
        // The dialog screen's result code and intent go back to the host as if it had returned.
        shadowOf(host).receiveResult(started.intent, shadowOf(dialogActivity).getResultCode(), shadowOf(dialogActivity).getResultIntent());
        LocalBackend.idle();
    }

    private static void pickDate(View root, int id, Calendar day) {
        click(root, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is the latest dialog the field's click opened. `Calendar`'s 0-based month
        // matches what `updateDate` expects.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idle();
    }

    private static void pickTime(View root, int id, int hour, int minute) {
        click(root, id);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour is on the 24-hour clock, as `updateTime` expects.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idle();
    }

    private static View timetablePane(MainActivity main) {
        // The configure button replaces the detail pane with the timetable form each time, which
        // clears the previous choices.
        Screens.click(main, R.id.id_button_managements_tutorials_configure_timetable);
        return pane(main);
    }

    /** The starts of the free slots made after the seeds, in order. */
    private List<Long> newSlots() throws Exception {
        List<Long> starts = new ArrayList<>();
        // Seed tutorials have ids below 9000 and those created during the test above, so the id
        // filter keeps only new free slots. Their order is whatever `filter` returns.
        JSONArray free = local.backend.filter("tutorias", "estado", "LIBRE");
        for (int i = 0; i < free.length(); i++) {
            if (free.getJSONObject(i).getLong("idTutoria") > 9000) {
                starts.add(free.getJSONObject(i).getLong("fxTutoriaInicio"));
            }
        }
        return starts;
    }

    @Test
    public void aPastYearsFamilyTutorialsAreReadOnly() throws Exception {
        StudentsActivity students = familyTutorials(1001);
        ((Spinner) students.findViewById(R.id.id_spinner_student_choose_course)).setSelection(1);
        LocalBackend.idle();

        assertTrue(local.backend.calls().contains("GET alumno/2025/7001/alumnos"));
        assertTrue(Screens.shown(students, R.id.id_frame_content_student) instanceof StudentTutorialsFamilyFragment);
        // In a past year the family tutorials can only be read: New, the term button and update
        // are all hidden.
        assertEquals(View.GONE, students.findViewById(R.id.id_button_managements_tutorials_new).getVisibility());
        assertEquals(View.GONE, students.findViewById(R.id.id_button_managements_tutorials_trimester).getVisibility());
        row(students, 0).performClick();
        LocalBackend.idle();
        assertEquals(View.GONE, students.findViewById(R.id.id_button_managements_tutorial_update).getVisibility());
    }

    /** The student's screen as a tutorial notification opens it: the family tutorials. */
    private static StudentsActivity familyTutorials(long idStudent) throws Exception {
        Screens.startAndSignIn();
        // The deep-link extra makes `MainActivity` start the student screen, which
        // `Screens.follow` then opens.
        MainActivity main = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_go_to_tutorial_id_student", Long.valueOf(idStudent)));
        StudentsActivity students = Screens.follow(main, StudentsActivity.class);
        // The student screen opened from a tutorial deep link shows the family tutorials fragment
        // first.
        assertTrue(Screens.shown(students, R.id.id_frame_content_student) instanceof StudentTutorialsFamilyFragment);
        return students;
    }

    /** The row of the list whose title is the text. */
    private static View suggestion(View root, int listId, String title) {
        RecyclerView list = root.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is laid out and bound through `item` before its title is read. A title
            // found nowhere throws.
            View row = item(list, i);
            if (title.equals(text(row, R.id.id_text_view_item_suggestion_title))) {
                return row;
            }
        }
        throw new AssertionError("no " + title);
    }

    private static View supervised(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.id_recycler_view_supervised);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            // Matches on the displayed "Surname, Name" text and returns the first row with that
            // name.
            if (name.equals(text(row, R.id.id_text_view_item_student_name))) {
                return row;
            }
        }
        throw new AssertionError("no " + name);
    }

    private static View item(RecyclerView list, int position) {
        // Height up to 4000 pixels, so rows of the longer tutorial lists are bound as well. A
        // position still not bound fails the assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1280, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private String state(long id) throws Exception {
        // `find` returns null for an id that no longer exists, so a deleted tutorial fails here
        // with a NullPointerException.
        return local.backend.find("tutorias", "idTutoria", id).getString("estado");
    }

    /** The row at the position of the tutorials list, laid out. */
    private static View row(Activity activity, int position) {
        return item((RecyclerView) activity.findViewById(R.id.id_recycler_view_managements_tutorials), position);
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
        // Fixed order: confirm, cancel, reject, delete, change. Visible ones are joined by single
        // spaces, so confirm and reject visible give "confirm reject", and no visible button gives
        // "".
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
        // Takes one started-for-result entry. Consecutive calls therefore pair with the dialog
        // screens in the order they were started.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("no dialog", started);
        assertEquals(requestCode, started.requestCode);
        // Hands the result straight to the host without opening the dialog screen.
        shadowOf(host).receiveResult(started.intent, resultCode, data);
        LocalBackend.idle();
    }

    /** The message of the dialog the host started last. */
    private static String dialogMessage(Activity host) {
        // Takes one started activity and reads the message extra, so each call uses up one started
        // message screen.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("no dialog", started);
        return started.getStringExtra(AlertDialogActivity.EXTRA_NAME_MESSAGE);
    }
}
