package com.dravirio.docentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.CommunicationWsConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gmail.GmailServer;

/** Messages through Gmail, against the Gmail replacement of stubs/server/gmail. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {

    /** Starts the Gmail replacement and points the app's Gmail client at it. */
    public static class LocalGmail extends ExternalResource {
        public GmailServer server;

        @Override
        protected void before() {
            server = GmailServer.start();
            System.setProperty(CommunicationWsConfiguration.GMAIL_ROOT_URL_PROPERTY, server.url());
        }

        @Override
        protected void after() {
            System.clearProperty(CommunicationWsConfiguration.GMAIL_ROOT_URL_PROPERTY);
            server.stop();
        }
    }

    @Rule
    public LocalBackend local = new LocalBackend();
    @Rule
    public LocalGmail gmail = new LocalGmail();

    @Test
    public void theInboxAndSentListsShowTheMailboxAndOpeningAMessageMarksItRead() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_communication);
        View root = main.findViewById(R.id.id_frame_content_main);

        // Newest first: the secretary's (read), the García family's and Jorge's (unread).
        assertEquals("Secretaría <secretaria@colegio.example>", text(row(root, 0), R.id.id_text_view_item_communication_from));
        assertFalse(isUnread(row(root, 0)));
        assertEquals("Salida al museo con 1ESOA", text(row(root, 2), R.id.id_text_view_item_communication_subject));
        assertTrue(isUnread(row(root, 2)));

        Screens.clickItem(root, R.id.id_recycler_view_communication, 2);
        assertFalse(gmail.server.messages(Screens.TEACHER, "INBOX").get(2).labelIds.contains("UNREAD"));
        assertFalse(isUnread(row(root, 2)));
        assertTrue(isUnread(row(root, 1)));

        Screens.click(main, R.id.id_button_mailbox_out_communication);
        assertEquals(1, list(root).getAdapter().getItemCount());
        assertEquals("Jorge Ruiz <jorge.ruiz@colegio.example>", text(row(root, 0), R.id.id_text_view_item_communication_from));
    }

    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.id_recycler_view_communication);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1280, 2000);
        return list;
    }

    private static View row(View root, int position) {
        return list(root).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Unread rows: bold text on a blue background. */
    private static boolean isUnread(View row) {
        boolean blue = ((ColorDrawable) row.getBackground()).getColor() == ContextCompat.getColor(row.getContext(), R.color.colorBlueLight);
        TextView subject = row.findViewById(R.id.id_text_view_item_communication_subject);
        boolean bold = (subject.getTypeface().getStyle() & Typeface.BOLD) != 0;
        assertEquals("background and weight", blue, bold);
        return blue;
    }
}
