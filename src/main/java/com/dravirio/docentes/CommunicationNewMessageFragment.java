/*
 * Composes a plain-text email to one recipient and sends it through the Gmail API from the
 * signed-in account. It can also send it as a reply inside an existing Gmail thread. Arguments
 * from the three-argument factory prefill the recipient and subject and choose the thread. Typing
 * three or more characters in the recipient field starts a server lookup whose results fill the
 * autocomplete dropdown. A send runs checkDataSend, then sendEmail, which starts
 * SendGmailAsyncTask; the task reads the fields on the UI thread, builds the message with
 * createEmail, encodes it with createMessageWithEmail and posts it with sendMessage, then shows a
 * confirmation screen or an error toast.
 */
package com.dravirio.docentes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.comunication.CommunicationWsConfiguration;
import com.dravirio.docentes.comunication.WsLoadEmailAutocompleteListAsyncTask;
import com.dravirio.docentes.models.CentersVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.storage.StateStorage;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class CommunicationNewMessageFragment extends Fragment {

    /**
     * Bundle keys written by the three-argument newInstance and read back in onCreate.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_RESPONSE_TO = "arg_response_to";
    private static final String ARG_THREAD_ID_RESPONSE = "arg_thread_id_response";
    /**
     * OAuth scopes requested for the Gmail credential built in initializeSingOAuth2.
     */
    private static final String[] SCOPES = {
            "https://www.googleapis.com/auth/gmail.labels",
            "https://www.googleapis.com/auth/gmail.compose",
            "https://www.googleapis.com/auth/gmail.insert",
            "https://www.googleapis.com/auth/gmail.modify",
            "https://www.googleapis.com/auth/gmail.readonly",
            "https://mail.google.com/"
    };
    /**
     * Request code used when the Gmail consent screen is launched from doInBackground.
     */
    private static final int REQUEST_AUTHORIZATION_GMAIL = 117;

    private Spinner chooseDestinationSpinner;
    private TextView labelEmailDestinationTextView;
    private AutoCompleteTextView emailDestinationEditText;
    private TextView titleLabelTextView;
    private EditText titleEditText;
    private TextView msgLabelTextView;
    private EditText msgEditText;
    private Button sendMsgButton;
    private ProgressBar progressBarView;

    /**
     * At most one send task is kept: sendEmail cancels the previous one before starting another,
     * and onDestroy cancels any that is unfinished.
     */
    private SendGmailAsyncTask sendGmailAsyncTask;
    /**
     * Recipient text captured by checkDataSend when the send button is pressed.
     */
    private String emailDestinationSelected;
    /**
     * Account name from StateStorage, used both as the From header and as the Gmail user id passed
     * to sendMessage.
     */
    private String emailFrom;
    /**
     * Stays null for a message created with newInstance(), so the recipient field starts empty.
     */
    private String responseTo;
    /**
     * Subject to prefill for a reply; null when the fragment has no arguments.
     */
    private String titleResponse;
    /**
     * Gmail thread to reply in; when null the sent message starts a new thread.
     */
    private String threadIdResponse;
    private ArrayList<String> listEmail;
    /**
     * At most one lookup is kept: each qualifying keystroke replaces it, and onPause cancels it.
     */
    private WsLoadEmailAutocompleteListAsyncTask wsLoadEmailAutocompleteListAsyncTask;

    /**
     * Built by initializeSingOAuth2; it stays null while no Google account has signed in on the
     * device.
     */
    private GoogleAccountCredential googleAccountCredential;
    /**
     * Created lazily on the first send and reused by later sends while this fragment lives.
     */
    private Gmail clientGmail;

    /**
     * Transport and JSON factory handed to the Gmail client builder.
     */
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    private List<StudentVo> studentVoList;

    /**
     * Sets no arguments, so onCreate leaves the reply fields null and the message starts a new
     * thread.
     */
    public static CommunicationNewMessageFragment newInstance() {
        CommunicationNewMessageFragment fragment = new CommunicationNewMessageFragment();
        return fragment;
    }

    /**
     * Reply form: the recipient and subject are prefilled, and the thread id makes the sent
     * message join that Gmail thread.
     */
    public static CommunicationNewMessageFragment newInstance(String responseTo, String title, String idThread) {
        CommunicationNewMessageFragment fragment = new CommunicationNewMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RESPONSE_TO, responseTo);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_THREAD_ID_RESPONSE, idThread);
        fragment.setArguments(args);
        return fragment;
    }

    public CommunicationNewMessageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent for a new message, which leaves all three reply fields null.
        if (getArguments() != null) {
            responseTo = getArguments().getString(ARG_RESPONSE_TO);
            titleResponse = getArguments().getString(ARG_TITLE);
            threadIdResponse = getArguments().getString(ARG_THREAD_ID_RESPONSE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_communication_new_message, container, false);

        chooseDestinationSpinner = (Spinner) view.findViewById(R.id.id_spinner_send_communication_receiver);
        labelEmailDestinationTextView = (TextView) view.findViewById(R.id.id_text_view_send_communication_receiver_label);
        emailDestinationEditText = (AutoCompleteTextView) view.findViewById(R.id.id_auto_complete_text_view_send_communication_receiver);
        titleLabelTextView = (TextView) view.findViewById(R.id.id_text_view_send_communication_title_label);
        titleEditText = (EditText) view.findViewById(R.id.id_edit_text_send_communication_title);
        msgLabelTextView = (TextView) view.findViewById(R.id.id_text_view_send_communication_msg_label);
        msgEditText = (EditText) view.findViewById(R.id.id_edit_text_send_communication_msg);
        sendMsgButton = (Button) view.findViewById(R.id.id_button_send_communication);
        progressBarView = (ProgressBar) view.findViewById(R.id.id_progress_bar_send_communication);

        titleLabelTextView.setVisibility(View.VISIBLE);
        titleEditText.setVisibility(View.VISIBLE);
        msgLabelTextView.setVisibility(View.VISIBLE);
        msgEditText.setVisibility(View.VISIBLE);
        // The send button is hidden here and this class never shows it again; clickSendButton
        // still reaches its listener through callOnClick.
        sendMsgButton.setVisibility(View.GONE);

        titleEditText.setTag(titleEditText.getKeyListener());
        msgEditText.setTag(titleEditText.getKeyListener());

        sendMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendEmail runs only when checkDataSend accepts all three fields.
                if (checkDataSend()) {
                    sendEmail();
                }
            }
        });

        if (titleResponse != null) {
            titleEditText.setText(titleResponse);
        }

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // The sender is read each time the view is created.
        emailFrom = stateStorage.getAccountName();

        labelEmailDestinationTextView.setVisibility(View.VISIBLE);
        emailDestinationEditText.setVisibility(View.VISIBLE);
        if (responseTo != null) {
            emailDestinationEditText.setText(responseTo);
        }
        // The threshold matches the length check below, so the lookup and the dropdown start at
        // the same length: "ab" does nothing, while "abc" starts a lookup for "abc".
        emailDestinationEditText.setThreshold(3);
        emailDestinationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change that leaves three or more characters starts a new lookup;
                // updateListEmailAutocomplete cancels the previous one, so normally only the
                // latest keyword's results arrive.
                if (s.length() >= 3) {
                    updateListEmailAutocomplete(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    /**
     * Cancels any pending lookup, then starts one with the stored token, the selected center's id
     * and the keyword. If no center is stored, or the center has no id, the new task is created
     * but never executed, and no suggestions appear.
     */
    private void updateListEmailAutocomplete(String searchKeyword) {
        if (wsLoadEmailAutocompleteListAsyncTask != null) {
            wsLoadEmailAutocompleteListAsyncTask.cancel(true);
            wsLoadEmailAutocompleteListAsyncTask = null;
        }
        wsLoadEmailAutocompleteListAsyncTask = new WsLoadEmailAutocompleteListAsyncTask(getContext());
        wsLoadEmailAutocompleteListAsyncTask.setListener(new WsLoadEmailAutocompleteListAsyncTask.OnEmailsLoadedListener() {
            @Override
            public void onEmailsLoadedListener(List<String> list) {
                if (list != null && list.size() > 0) {
                    // One suggestion equal to the typed text, ignoring case, means the address is
                    // already chosen. Picking it from the list sets the text, which fires another
                    // lookup; without this check that lookup would reopen the dropdown.
                    if (list.size() == 1 && list.get(0).equalsIgnoreCase(emailDestinationEditText.getText().toString()))  {
                        //Do not show dropDown
                    } else {
                        updateEmailListAutocomplete(list);
                    }
                }
            }

            @Override
            public void onEmailsLoadedErrorListener(String message) {
            }

            @Override
            public void onExpiredSession() {
                //Send expired session to main
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        CentersVo centerSelected = CentersVo.fromJson(stateStorage.getCenterSelected());
        String idCenter = null;
        if (centerSelected != null && centerSelected.getIdCenter() != null) {
            idCenter = centerSelected.getIdCenter().toString();
            wsLoadEmailAutocompleteListAsyncTask.execute(stateStorage.getToken(), idCenter, searchKeyword);
        }
    }

    /**
     * Replaces the adapter with the new list and opens the dropdown; any exception is printed and
     * otherwise ignored.
     */
    private void updateEmailListAutocomplete(List<String> list) {
        try {
            ArrayAdapter adapter =  new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, list);
            emailDestinationEditText.setAdapter(adapter);
            emailDestinationEditText.showDropDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the recipient, then the subject, then the body, shows a toast for the first one that
     * fails and returns false. The recipient only has to contain "@", so "a@" passes, and the
     * subject and body fail only when empty, so text made only of spaces passes.
     */
    private boolean checkDataSend() {
        emailDestinationSelected = emailDestinationEditText.getText().toString();
        if (emailDestinationSelected == null ||
                emailDestinationSelected.equalsIgnoreCase("") ||
                !emailDestinationSelected.contains("@")) {
            Toast.makeText(getContext(), getString(R.string.send_communication_send_no_destination), Toast.LENGTH_SHORT).show();
            return false;
        }
        String titleMsg = titleEditText.getText().toString();
        if (titleMsg.equalsIgnoreCase("")) {
            Toast.makeText(getContext(), getString(R.string.send_communication_send_no_subject), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (msgEditText.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(getContext(), getString(R.string.send_communication_send_no_message), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        // Only the autocomplete load is cancelled when the fragment pauses. A send in progress
        // keeps going, so its confirmation or error is still shown.
        if (wsLoadEmailAutocompleteListAsyncTask != null) {
            wsLoadEmailAutocompleteListAsyncTask.cancel(true);
            wsLoadEmailAutocompleteListAsyncTask = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // An unfinished send is cancelled only when the fragment is destroyed.
        if (sendGmailAsyncTask != null) {
            sendGmailAsyncTask.cancel(true);
            sendGmailAsyncTask = null;
        }
        super.onDestroy();
    }

    /**
     * Lets the host start the same validate-and-send path as a tap on the button, even while the
     * button is hidden.
     */
    public void clickSendButton() {
        sendMsgButton.callOnClick();
    }

    /**
     * Opens AlertDialogActivity with a title, a message and one OK button, and makes it not
     * cancelable, so the user has to confirm it.
     */
    public void showMessageSend() {
        Intent alertDialog = new Intent(getContext(), AlertDialogActivity.class);
        alertDialog.putExtra("ExtraNameAlertDialogTitle", "Enviar mensaje");
        alertDialog.putExtra("ExtraNameAlertDialogMessage", "Mensaje enviado.");
        alertDialog.putExtra("ExtraNameAlertDialogButtonPos", "OK");
        alertDialog.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialog);
    }

    /**
     * Takes no arguments because the task reads the fields itself in onPreExecute. The progress
     * bar replaces the button until onPostExecute runs.
     */
    private void sendEmail() {
        if (sendGmailAsyncTask != null) {
            sendGmailAsyncTask.cancel(true);
            sendGmailAsyncTask = null;
        }
        sendMsgButton.setVisibility(View.GONE);
        progressBarView.setVisibility(View.VISIBLE);
        sendGmailAsyncTask = new SendGmailAsyncTask();
        sendGmailAsyncTask.execute();
    }

    /**
     * Does nothing when no Google account has signed in. clientGmail then stays null, the send
     * call in doInBackground throws, the generic catch handles it and the error toast appears.
     */
    private void initializeSingOAuth2() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getContext());
        if (googleSignInAccount != null) {
            // The back-off makes token requests retry with growing delays.
            googleAccountCredential = GoogleAccountCredential.usingOAuth2(getContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());
            googleAccountCredential.setSelectedAccount(googleSignInAccount.getAccount());
            // A system property named in CommunicationWsConfiguration can replace the Gmail root
            // URL; without it the library default is used.
            clientGmail = new Gmail.Builder(transport, jsonFactory, googleAccountCredential)
                    .setRootUrl(System.getProperty(CommunicationWsConfiguration.GMAIL_ROOT_URL_PROPERTY, Gmail.DEFAULT_ROOT_URL))
                    .setApplicationName("DravirioFamily")
                    .build();
            googleAccountCredential.getSelectedAccountName();
        }
    }
    /**
     * Create a MimeMessage using the parameters provided.
     *
     * @param to      Email address of the receiver.
     * @param from    Email address of the sender, the mailbox account.
     * @param subject Subject of the email.
     * @param bodyText Body text of the email.
     * @return MimeMessage to be used to send email.
     * @throws MessagingException
     */
    public static MimeMessage createEmail(String to,
                                   String from,
                                   String subject,
                                   String bodyText) throws MessagingException {
        Properties props = new Properties();
        // The session is only used to build and serialize the message, and nothing is sent over
        // SMTP, so empty properties are enough.
        Session session = Session.getDefaultInstance(props, null);
        MimeMessage email = new MimeMessage(session);
        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
        email.setSubject(subject);
        // The body becomes a single text/plain part.
        email.setText(bodyText);
        return email;
    }

    /**
     * Same sender, recipient and subject as createEmail, but the body is a multipart: the text
     * part first, then the file as an attachment named after the file.
     */
    public static MimeMessage createEmailWithAttachment(String to, String from, String subject,
                                                 String bodyText, File file) throws MessagingException,
            IOException {
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);
        MimeMessage email = new MimeMessage(session);
        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO,
                new InternetAddress(to));
        email.setSubject(subject);
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setContent(bodyText, "text/plain");
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(mimeBodyPart);
        mimeBodyPart = new MimeBodyPart();
        FileDataSource source = new FileDataSource(file);
        mimeBodyPart.setDataHandler(new DataHandler(source));
        mimeBodyPart.setFileName(file.getName());
        multipart.addBodyPart(mimeBodyPart);
        email.setContent(multipart);
        return email;
    }

    /**
     * Send an email from the user's mailbox to its recipient.
     *
     * @param client    Gmail client used to send the message.
     * @param userId    User's email address. The special value "me"
     *                  can be used to indicate the authenticated user.
     * @param idThreads Thread to reply in, or null for a new thread.
     * @param email     Email to be sent.
     * @return The sent message
     * @throws MessagingException
     * @throws IOException
     */
    public static Message sendMessage(
            Gmail client,String userId , String idThreads ,MimeMessage email)
            throws MessagingException, IOException {

        Message message = createMessageWithEmail(email);
        // A non-null thread id places the message in that thread; with null, Gmail decides the
        // thread itself.
        if (idThreads != null) {
            message.setThreadId(idThreads);
        }
        // In this class userId is always emailFrom; the Gmail API accepts the account's own
        // address or "me".
        message = client.users().messages().send(userId, message).execute();

        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
        return message;
    }

    /**
     * Create a message from an email.
     *
     * @param email Email to be set to raw of message
     * @return Message containing base64url encoded email.
     * @throws IOException
     * @throws MessagingException
     */
    public static Message createMessageWithEmail(MimeMessage email)
            throws MessagingException, IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Writes the whole message, headers included, as bytes.
        email.writeTo(byteArrayOutputStream);
        // The raw field of a Gmail message holds the complete email in URL-safe base64, which this
        // call produces.
        String encodedEmail = Base64.encodeBase64URLSafeString(byteArrayOutputStream.toByteArray());
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }

    /**
     * Takes no input and returns no useful result; the outcome is carried in messageReturn.
     */
    private class SendGmailAsyncTask extends AsyncTask<String, String, String> {
        private String emailDestinationSelected;
        private String subject;
        private String body;

        /**
         * Non-null only when Gmail accepted the message; onPostExecute uses it to choose between
         * the confirmation and the error toast.
         */
        private com.google.api.services.gmail.model.Message messageReturn;

        private static final String FEED_FIELDS_EVENTS = "items(id,summary, description, start)";
        private static final String FEED_FIELDS = "items(id)";
        private static final String FIELDS_EVENTS = "id,summary, description, start";
        private static final String FIELDS = "id";

        public SendGmailAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The views are read here, on the UI thread, because doInBackground runs on a worker
            // thread and must not touch them.
            emailDestinationSelected = emailDestinationEditText.getText().toString();
            subject = titleEditText.getText().toString();
            body = msgEditText.getText().toString();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The first send builds the client here, on the worker thread.
                if (clientGmail == null) {
                    initializeSingOAuth2();
                }
                MimeMessage messageGmail = createEmail(emailDestinationSelected, emailFrom, subject, body);
                messageReturn = sendMessage(clientGmail,emailFrom ,threadIdResponse, messageGmail);

            } catch (UserRecoverableAuthIOException userRecoverableAuthIOException) {
                // When Gmail needs the user's consent, the exception carries an Intent for the
                // consent screen. messageReturn stays null, so the error toast also appears.
                startActivityForResult(userRecoverableAuthIOException.getIntent(), REQUEST_AUTHORIZATION_GMAIL);
            }catch (Exception e ) {
                e.printStackTrace();
            }

            // The returned string is never used; onPostExecute checks messageReturn instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both branches hide the button and the progress bar; only the feedback differs.
            if (messageReturn!= null) {
                sendMsgButton.setVisibility(View.GONE);
                progressBarView.setVisibility(View.GONE);
                showMessageSend();
            } else {
                sendMsgButton.setVisibility(View.GONE);
                progressBarView.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.send_communication_send_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
