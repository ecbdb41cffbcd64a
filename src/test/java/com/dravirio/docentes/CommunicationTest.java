/*
 * Checks the communication section against the Gmail replacement run by LocalBackend. The section
 * covers the inbox and sent lists, the message detail, PDF attachments, new messages, replies and
 * suggestions, plus the emails sent by an email notification and a tutorial request. Each test
 * signs in through Screens and works the views. It then checks both what is shown and the
 * mailboxes held in local.gmail. The helpers share the work. openInbox fixes external storage
 * before opening a row. list lays out the RecyclerView so that row and isUnread can reach its
 * rows. mails and only pick server messages by subject, and answer and assertRefused deal with
 * result dialogs and toasts.
 */
package com.dravirio.docentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import gmail.GmailServer;

/** Messages through Gmail, against the Gmail replacement of stubs/server/gmail that LocalBackend starts. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {

    /**
     * One fixed folder for every test and run, so the paths the FileProvider resolves stay valid
     * after its first use.
     */
    private static final Path STORAGE = new File(System.getProperty("java.io.tmpdir"), "docentes-external-storage").toPath();

    @Rule
    public LocalBackend local = new LocalBackend();

    @Test
    public void theInboxAndSentListsShowTheMailboxAndOpeningAMessageMarksItRead() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_communication);
        View root = main.findViewById(R.id.id_frame_content_main);

        // Newest first: the secretary's (read), the García family's and Jorge's (unread).
        assertEquals("Secretaría <secretaria@colegio.example>", text(row(root, 0), R.id.id_text_view_item_communication_from));
        // The newest row is the one already read.
        assertFalse(isUnread(row(root, 0)));
        assertEquals("Salida al museo con 1ESOA", text(row(root, 2), R.id.id_text_view_item_communication_subject));
        assertTrue(isUnread(row(root, 2)));

        // Opening the third row must clear UNREAD on the server; index 2 matches because the
        // server list and the rows are both newest first.
        Screens.clickItem(root, R.id.id_recycler_view_communication, 2);
        assertFalse(local.gmail.messages(Screens.TEACHER, "INBOX").get(2).labelIds.contains("UNREAD"));
        assertFalse(isUnread(row(root, 2)));
        // Only the opened message changes, so the row above it stays unread.
        assertTrue(isUnread(row(root, 1)));

        // The sent mailbox starts with a single message.
        Screens.click(main, R.id.id_button_mailbox_out_communication);
        assertEquals(1, list(root).getAdapter().getItemCount());
        assertEquals("Jorge Ruiz <jorge.ruiz@colegio.example>", text(row(root, 0), R.id.id_text_view_item_communication_from));
    }

    @Test
    public void aMessageShowsItsSenderSubjectDateBodyAndInlineImages() throws Exception {
        MainActivity main = openInbox(2);
        View detail = Screens.shown(main, R.id.id_frame_communication_content_details).getView();

        assertEquals("Salida al museo con 1ESOA", text(detail, R.id.id_text_view_message_subject));
        assertEquals("Jorge Ruiz <jorge.ruiz@colegio.example>", text(detail, R.id.id_text_view_message_destination));
        // The expected text uses SimpleDateFormat in the JVM's default zone, so the check does not
        // depend on where the tests run.
        Date date = new Date(OffsetDateTime.parse("2026-09-14T10:30:00+02:00").toInstant().toEpochMilli());
        assertEquals(main.getString(R.string.message_date_and_time, new SimpleDateFormat("dd/MM/yyyy").format(date),
                new SimpleDateFormat("HH:mm").format(date)), text(detail, R.id.id_text_view_message_date_time));
        // The body is read back from the last loadDataWithBaseURL call on the WebView.
        String body = shadowOf((WebView) detail.findViewById(R.id.id_web_view_message_body)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("Te paso el cartel de la salida al museo"));
        // Inline images must reach the page as base64 PNG data URIs, with no cid: reference left
        // behind.
        assertTrue(body, body.contains("<img src=\"data:image/png; base64, iVBORw0KGgo"));
        assertFalse(body, body.contains("cid:"));
    }

    @Test
    public void aPdfChosenAmongSeveralIsWrittenToDownloadAndOfferedToAViewer() throws Exception {
        MainActivity main = openInbox(0);
        // With several PDFs, the click starts the chooser activity for a result instead of the
        // viewer.
        Screens.click(main, R.id.id_button_message__visualize_pdf);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The chooser runs as a real activity with the started intent, so its list and result are
        // the app's own.
        AlertDialogListActivity list = Screens.open(AlertDialogListActivity.class, chooser.intent);
        ListView names = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("horario_2ESOB.pdf", names.getAdapter().getItem(1));
        // Picks the second name, horario_2ESOB.pdf.
        names.performItemClick(null, 1, 1);
        // Hands the chooser's result back to MainActivity, as the system would, and idles so the
        // download completes.
        shadowOf(main).receiveResult(chooser.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        LocalBackend.idle();

        assertViewerOpens(main, "horario_2ESOB.pdf");
    }

    @Test
    public void onePdfOpensAtOnceSeveralGoToTheChooserAndNoneGivesItsMessage() throws Exception {
        MainActivity main = openInbox(1);
        Screens.click(main, R.id.id_button_message__visualize_pdf);
        // A message with a single PDF skips the chooser and goes straight to the viewer.
        assertViewerOpens(main, "justificante_pablo.pdf");

        View root = main.findViewById(R.id.id_frame_content_main);
        Screens.clickItem(root, R.id.id_recycler_view_communication, 0);
        Screens.click(main, R.id.id_button_message__visualize_pdf);
        // The first message has four PDFs, so its names go to the chooser as a string array extra.
        Intent chooser = Screens.started(main, AlertDialogListActivity.class);
        List<String> items = Arrays.asList(chooser.getStringArrayExtra(AlertDialogListActivity.EXTRA_NAME_ATTACHMENT_PDF));
        assertEquals(4, items.size());
        assertTrue(items.containsAll(Arrays.asList("horario_1ESOA.pdf", "horario_2ESOB.pdf")));

        Screens.clickItem(root, R.id.id_recycler_view_communication, 2);
        View pdf = main.findViewById(R.id.id_button_message__visualize_pdf);
        // The third message has no PDF, so the button is hidden.
        assertEquals(View.GONE, pdf.getVisibility());
        // performClick still runs the listener on a hidden view, so the no-PDF message can be
        // checked.
        pdf.performClick();
        assertEquals(main.getString(R.string.message_no_pdf), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewMessageTakesASuggestedRecipientAndIsSent() throws Exception {
        MainActivity main = openNewMessage();
        AutoCompleteTextView to = main.findViewById(R.id.id_auto_complete_text_view_send_communication_receiver);
        to.setText("ruiz");
        // Idling lets the suggestions for "ruiz" load before the adapter is read.
        LocalBackend.idle();
        ListAdapter suggestions = to.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals("familia.perez@correo.example", suggestions.getItem(0));
        // Takes the second of the two suggestions as the recipient.
        to.setText((String) suggestions.getItem(1));
        type(main, R.id.id_edit_text_send_communication_title, "Guardias de recreo");
        type(main, R.id.id_edit_text_send_communication_msg, "¿Cambiamos la guardia del jueves?");
        Screens.click(main, R.id.id_button_communication_send_message);

        // Success is reported through AlertDialogActivity, not a toast.
        assertEquals("Mensaje enviado.", Screens.started(main, AlertDialogActivity.class).getStringExtra(AlertDialogActivity.EXTRA_NAME_MESSAGE));
        assertEquals("jorge.ruiz@colegio.example", only(Screens.TEACHER, "SENT", "Guardias de recreo").header("To"));
        // The message must reach the recipient's inbox as well as the sender's SENT label, and
        // arrive unread.
        GmailServer.Mail received = only("jorge.ruiz@colegio.example", "INBOX", "Guardias de recreo");
        assertEquals("¿Cambiamos la guardia del jueves?", received.mime.getContent());
        assertTrue(received.labelIds.contains("UNREAD"));
    }

    @Test
    public void eachFieldIsCheckedWithItsMessage() throws Exception {
        MainActivity main = openNewMessage();
        assertRefused(main, R.id.id_button_communication_send_message, R.string.send_communication_send_no_destination);
        type(main, R.id.id_auto_complete_text_view_send_communication_receiver, "jorge.ruiz");
        assertRefused(main, R.id.id_button_communication_send_message, R.string.send_communication_send_no_destination);
        type(main, R.id.id_auto_complete_text_view_send_communication_receiver, "jorge.ruiz@colegio.example");
        assertRefused(main, R.id.id_button_communication_send_message, R.string.send_communication_send_no_subject);
        type(main, R.id.id_edit_text_send_communication_title, "Guardias de recreo");
        assertRefused(main, R.id.id_button_communication_send_message, R.string.send_communication_send_no_message);

        // The suggestion screen reuses the title and body field ids of the new-message screen.
        Screens.click(main, R.id.id_text_view_navigation_left_main_suggestion);
        // Empties the title first so that the missing-subject check is the one reached.
        type(main, R.id.id_edit_text_send_communication_title, "");
        assertRefused(main, R.id.id_button_suggestion_send_message, R.string.send_communication_send_no_subject);
        type(main, R.id.id_edit_text_send_communication_title, "Horario");
        type(main, R.id.id_edit_text_send_communication_msg, "");
        assertRefused(main, R.id.id_button_suggestion_send_message, R.string.send_communication_send_no_message);
        // SENT still holds only the one message it started with, so no refused attempt reached the
        // server.
        assertEquals(1, local.gmail.messages(Screens.TEACHER, "SENT").size());
    }

    @Test
    public void aReplyGoesInTheThreadOfTheMessage() throws Exception {
        MainActivity main = openInbox(2);
        // Replying fills the recipient with the sender of the open message.
        Screens.click(main, R.id.id_button_communication_response_message);
        assertEquals("Jorge Ruiz <jorge.ruiz@colegio.example>", text(main.getWindow().getDecorView(), R.id.id_auto_complete_text_view_send_communication_receiver));
        type(main, R.id.id_edit_text_send_communication_msg, "Allí estaré.");
        Screens.click(main, R.id.id_button_communication_send_message);

        String subject = "Salida al museo con 1ESOA";
        // The reply must share the thread id of the message it answers.
        assertEquals(only(Screens.TEACHER, "INBOX", subject).threadId, only(Screens.TEACHER, "SENT", subject).threadId);
        assertEquals("Allí estaré.", only("jorge.ruiz@colegio.example", "INBOX", subject).mime.getContent());
    }

    @Test
    public void aSuggestionGoesToTheSchoolAddress() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_suggestion);
        type(main, R.id.id_edit_text_send_communication_msg, "Estaría bien ver las fotos de los alumnos en la lista.");
        Screens.click(main, R.id.id_button_suggestion_send_message);

        assertEquals("Mensaje enviado.", Screens.started(main, AlertDialogActivity.class).getStringExtra(AlertDialogActivity.EXTRA_NAME_MESSAGE));
        // The subject comes from a string resource and the sender must be the signed-in teacher.
        assertEquals(Screens.TEACHER, only("sugerencias@colegio.example", "INBOX", main.getString(R.string.suggestion_email_subject)).header("From"));
    }

    @Test
    public void anEmailNotificationOpensTheInbox() throws Exception {
        Screens.startAndSignIn();
        // The notification is opened directly with the email type extra, as tapping it would.
        NotificationActivity notification = Screens.open(NotificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                        .putExtra(NotificationActivity.TYPE_NOTIFICATION, NotificationActivity.TYPE_NOTIFICATION_TUTOR_HAS_AN_EMAIL));
        MainActivity main = Screens.follow(notification, MainActivity.class);

        assertTrue(Screens.shown(main, R.id.id_frame_content_main) instanceof MainCommunicationFragment);
        // The notification lands on the communication fragment with the inbox's three messages.
        assertEquals(3, list(main.findViewById(R.id.id_frame_content_main)).getAdapter().getItemCount());
    }

    @Test
    public void requestingATutorialEmailsTheInvitationToTheFamily() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_tutorials);
        Screens.click(main, R.id.id_button_managements_tutorials_new);
        // Confirms the options dialog that the new-tutorial button opens.
        answer(main, MainManagementTutorialsFragment.REQUEST_CODE_NEW_TUTORIAL_OPTIONS);
        View pane = Screens.shown(main, R.id.id_frame_managements_tutorials_content_details).getView();
        Spinner student = pane.findViewById(R.id.id_spinner_tutorial_details_student);
        // Finds the student by the spinner's display text, since its position isn't fixed.
        for (int i = 0; i < student.getCount(); i++) {
            if ("García López, Pablo".equals(student.getItemAtPosition(i))) {
                student.setSelection(i);
            }
        }
        ((Spinner) pane.findViewById(R.id.id_spinner_tutorial_details_date)).setSelection(2);
        // Idles after choosing the date so that the work this selection starts has finished.
        LocalBackend.idle();
        type(main, R.id.id_edit_text_tutorial_details_themes, "Horario de estudio");
        type(main, R.id.id_edit_text_tutorial_details_objectives, "Acordar un horario");
        Screens.click(main, R.id.id_button_managements_tutorials_create);
        // Confirms the request; sending the invitation emails only follows this OK.
        answer(main, MainManagementTutorialsFragment.REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION);

        List<GmailServer.Mail> sent = mails(Screens.TEACHER, "SENT", main.getString(R.string.main_tutorials_request_email_subject));
        // One email goes to each of the two family addresses.
        assertEquals(2, sent.size());
        // Joining both To headers checks the recipients and their order in one assertion.
        assertEquals("ana.lopez@correo.example, familia.garcia@correo.example", sent.get(0).header("To") + ", " + sent.get(1).header("To"));
        assertTrue(((String) sent.get(0).mime.getContent()).startsWith("Se ha convocado una tutoría sobre el alumno Pablo García López para el día "));
    }

    /** Answers with OK the dialog the activity started for a result with the request code. */
    private static void answer(MainActivity main, int requestCode) {
        // Takes the next activity started for a result and checks it is the expected dialog before
        // answering it.
        ShadowActivity.IntentForResult dialog = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, dialog.requestCode);
        // Delivers RESULT_OK with no data, then idles so that the work the answer starts has run.
        shadowOf(main).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        LocalBackend.idle();
    }

    /** The messages of the account under the label with the subject, newest first. */
    private List<GmailServer.Mail> mails(String account, String label, String subject) throws Exception {
        List<GmailServer.Mail> found = new ArrayList<>();
        for (GmailServer.Mail mail : local.gmail.messages(account, label)) {
            // Matches on the Subject header and keeps the server's order.
            if (subject.equals(mail.header("Subject"))) {
                found.add(mail);
            }
        }
        return found;
    }

    private GmailServer.Mail only(String account, String label, String subject) throws Exception {
        List<GmailServer.Mail> found = mails(account, label, subject);
        // Fails unless exactly one message matches, so a duplicate send is caught.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static MainActivity openNewMessage() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_communication);
        Screens.click(main, R.id.id_button_communication_new_message);
        return main;
    }

    private static void type(MainActivity main, int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
        // Idles after each change so that any work the text starts has finished before the next
        // step.
        LocalBackend.idle();
    }

    /** Sending is refused with the message. */
    private void assertRefused(MainActivity main, int send, int message) throws Exception {
        Screens.click(main, send);
        assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
        // Clears the toast so that the next check cannot pass on a stale message.
        ShadowToast.reset();
    }

    private static MainActivity openInbox(int row) throws Exception {
        // As on a device, the external storage stays the same (the FileProvider keeps the roots it
        // found first) and holds the public folders (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_communication);
        // Opens the given inbox row, counted from the newest message.
        Screens.clickItem(main.findViewById(R.id.id_frame_content_main), R.id.id_recycler_view_communication, row);
        return main;
    }

    /** The PDF is in Download/ and the viewer was asked to show it through the FileProvider. */
    private static void assertViewerOpens(MainActivity main, String name) throws Exception {
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The URI is built from the FileProvider authority and its download root, plus the file
        // name.
        assertEquals("content://com.dravirio.docentes.android.provider/download/" + name, viewer.getData().toString());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        // Reading as ISO-8859-1 maps each byte to one character, so the file must start with the
        // PDF signature "%PDF-".
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
    }

    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.id_recycler_view_communication);
        // Robolectric does not lay out this list on its own. Measuring 1280 wide and up to 2000
        // high binds view holders for the rows, without which findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1280, 2000);
        return list;
    }

    private static View row(View root, int position) {
        // Throws a NullPointerException for a position that has no laid-out holder.
        return list(root).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Unread rows: bold text on a blue background. */
    private static boolean isUnread(View row) {
        boolean blue = ((ColorDrawable) row.getBackground()).getColor() == ContextCompat.getColor(row.getContext(), R.color.colorBlueLight);
        TextView subject = row.findViewById(R.id.id_text_view_item_communication_subject);
        // Bold is read from the style bits of the subject's typeface.
        boolean bold = (subject.getTypeface().getStyle() & Typeface.BOLD) != 0;
        // Background and weight must agree, so a row marked only one way fails here.
        assertEquals("background and weight", blue, bold);
        return blue;
    }
}
