/*
 * Lets the signed-in Google user send a suggestion by email to a single address taken from
 * resources, through the Gmail API. onCreateView fills the subject and body with default strings,
 * puts one destination entry in the spinner, and wires the visible button to click the hidden send
 * button. That button's listener validates with checkDataSend and then starts SendGmailAsyncTask
 * through sendEmail. The task builds the Gmail client from the last Google sign-in if needed,
 * builds the message with createEmail, encodes it with createMessageWithEmail and sends it with
 * sendMessage. onPostExecute then opens a confirmation activity or shows an error toast.
 */
package com.dravirio.docentes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.comunication.CommunicationWsConfiguration;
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

/**
 * A simple {@link Fragment} subclass.
 * <p/>
 */
public class MainSuggestionFragment extends Fragment {

    private static final String TAG_FRAGMENT_TRANSACTION_COMMUNICATION_NEW_MSG = "tag_fragment_communication_new_msg";

    private static final String[] SCOPES = {
            "https://www.googleapis.com/auth/gmail.labels" // Ver y gestionar las etiquetas del buzón
            , "https://www.googleapis.com/auth/gmail.compose" // Crear, leer, actualizar y enviar correo
            , "https://www.googleapis.com/auth/gmail.insert" // Insertar correo
            , "https://www.googleapis.com/auth/gmail.modify" // Todas las operaciones, excepto borrarlo de forma inmediata
            , "https://www.googleapis.com/auth/gmail.readonly" // Leer todos los recursos y su metadata
            , "https://mail.google.com/" // Acceso completo al correo
    };
    /**
     * Request code passed when the Gmail consent screen is launched from a recoverable auth error.
     */
    private static final int REQUEST_AUTHORIZATION_GMAIL = 117;

    private List<StudentVo> studentVoList;
    private Button sendMessageButton;

    /**
     * Created once per fragment instance and shared by the Gmail client built in
     * initializeSingOAuth2.
     */
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * Stays null until initializeSingOAuth2 finds a signed-in account. If there is none, the send
     * fails inside the task's try block and ends as the error toast.
     */
    private Gmail clientGmail;
    private GoogleAccountCredential googleAccountCredential;
    /**
     * sendEmail cancels any earlier task, so at most one send is tracked at a time.
     */
    private SendGmailAsyncTask sendGmailAsyncTask;

    private Spinner chooseDestinationSpinner;
    private TextView titleLabelTextView;
    private EditText titleEditText;
    private TextView msgLabelTextView;
    private EditText msgEditText;
    private Button sendMsgButton;
    private ProgressBar progressBarView;

    private ArrayList<String> listEmail;
    /**
     * The stored account name serves both as the From address and as the Gmail userId in
     * sendMessage.
     */
    private String emailFrom;
    /**
     * Fixed to the suggestion address below; checkDataSend rejects it if it is null or empty.
     */
    private String emailDestinationSelected;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MainSuggestionFragment() {
    }

    @SuppressWarnings("unused")
    public static MainSuggestionFragment newInstance() {
        MainSuggestionFragment fragment = new MainSuggestionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_main_suggestion, container, false);

        sendMessageButton = (Button) fragmentView.findViewById(R.id.id_button_suggestion_send_message);

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMsgAction();
            }
        });

        chooseDestinationSpinner = (Spinner) fragmentView.findViewById(R.id.id_spinner_send_communication_receiver);
        titleLabelTextView = (TextView) fragmentView.findViewById(R.id.id_text_view_send_communication_title_label);
        titleEditText = (EditText) fragmentView.findViewById(R.id.id_edit_text_send_communication_title);
        msgLabelTextView = fragmentView.findViewById(R.id.id_text_view_send_communication_msg_label);
        msgEditText = fragmentView.findViewById(R.id.id_edit_text_send_communication_msg);
        sendMsgButton = fragmentView.findViewById(R.id.id_button_send_communication);
        progressBarView = (ProgressBar) fragmentView.findViewById(R.id.id_progress_bar_send_communication);

        titleLabelTextView.setVisibility(View.VISIBLE);
        titleEditText.setVisibility(View.VISIBLE);
        msgLabelTextView.setVisibility(View.VISIBLE);
        msgEditText.setVisibility(View.VISIBLE);
        // The send button stays hidden. Sending goes through sendMessageButton, which calls
        // sendMsgButton.callOnClick(); callOnClick runs the listener directly whatever the view's
        // visibility.
        sendMsgButton.setVisibility(View.GONE);

        titleEditText.setTag(titleEditText.getKeyListener());
        msgEditText.setTag(titleEditText.getKeyListener());

        titleEditText.setText(getString(R.string.suggestion_email_subject));
        msgEditText.setText(getString(R.string.suggestion_email_body_));

        sendMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkDataSend()) {
                    sendEmail();
                }
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        studentVoList = new ArrayList<>();

        this.emailFrom = stateStorage.getAccountName();

        listEmail = new ArrayList<>();

        getResources().getStringArray(R.array.send_communication_sent_to_list);
        // The spinner's only entry is a label prefix followed by the suggestion address.
        listEmail.add(getString(R.string.send_communication_sent_to) + " " + getString(R.string.suggestion_email));
        this.emailDestinationSelected = getString(R.string.suggestion_email);

        ArrayAdapter dataAdapter = new ArrayAdapter(getContext(),
                android.R.layout.simple_spinner_item, listEmail);
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        chooseDestinationSpinner.setAdapter(dataAdapter);

        chooseDestinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 1) {
                    chooseDestinationSpinner.setSelection(0);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return fragmentView;
    }

    private void sendMsgAction() {
        sendMsgButton.callOnClick();
    }

    /**
     * Checks destination, subject and body in that order, and the first empty one shows its toast
     * and returns false. equalsIgnoreCase("") matches only the empty string, so text made only of
     * spaces passes.
     */
    private boolean checkDataSend() {
        if(emailDestinationSelected == null || emailDestinationSelected.equalsIgnoreCase("")) {
            Toast.makeText(getContext(), getString(R.string.send_communication_send_no_destination), Toast.LENGTH_SHORT).show();
            return false;
        } else if(titleEditText.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(getContext(), getString(R.string.send_communication_send_no_subject), Toast.LENGTH_SHORT).show();
            return false;
        } else if(msgEditText.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(getContext(), getString(R.string.send_communication_send_no_message), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // An unfinished send is cancelled only when the fragment is destroyed.
        if(sendGmailAsyncTask != null) {
            sendGmailAsyncTask.cancel(true);
            sendGmailAsyncTask = null;
        }

        super.onDestroy();
    }

    /**
     * Lets code outside the fragment start the same validated send as the visible button.
     */
    public void clickSendButton() {
        sendMsgButton.callOnClick();
    }

    /**
     * Started through the activity, so the result with request code 2212 goes to the activity's
     * onActivityResult; the dialog is marked not cancelable.
     */
    public void showMessageSend() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", "Enviar mensaje");
        intent.putExtra("ExtraNameAlertDialogMessage", "Mensaje enviado.");
        intent.putExtra("ExtraNameAlertDialogButtonPos", "OK");
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);

        if(getActivity() != null) {
            getActivity().startActivityForResult(intent, 2212);
        }
    }

    /**
     * The String parameters and the return value are not used; doInBackground always returns null,
     * and whether the send worked is carried in messageReturn.
     */
    private class SendGmailAsyncTask extends AsyncTask<String, String, String> {


        private com.google.api.services.gmail.model.Message messageReturn;
        private static final String FIELDS = "id";
        private static final String FEED_FIELDS = "items(id)";
        private static final String FIELDS_EVENTS = "id,summary, description, start";
        private static final String FEED_FIELDS_EVENTS = "items(id,summary, description, start)";

        @Override
        protected String doInBackground(String... strings) {
            String title = titleEditText.getText().toString();
            String msg = msgEditText.getText().toString();

            try {
                if(clientGmail == null) {
                    initializeSingOAuth2();
                }

                MimeMessage message = createEmail(emailDestinationSelected, emailFrom, title, msg);
                messageReturn = sendMessage(clientGmail, emailFrom, message);
            } catch (final UserRecoverableAuthIOException usrAuth) {
                MainSuggestionFragment.this.
                        startActivityForResult(usrAuth.getIntent(), REQUEST_AUTHORIZATION_GMAIL);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String emails) {
            super.onPostExecute(emails);

            // Both branches hide the bar and the button; only a non-null message returned by the
            // server counts as success.
            if (messageReturn != null) {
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

    private void sendEmail() {
        if(sendGmailAsyncTask != null) {
            sendGmailAsyncTask.cancel(true);
            sendGmailAsyncTask = null;
        }

        // The bar stays visible until onPostExecute hides it.
        sendMsgButton.setVisibility(View.GONE);
        progressBarView.setVisibility(View.VISIBLE);

        sendGmailAsyncTask = new SendGmailAsyncTask();
        sendGmailAsyncTask.execute();
    }

    /**
     * Builds the credential and Gmail client only when a Google account is signed in; otherwise
     * both fields keep their previous values.
     */
    private void initializeSingOAuth2() {
        GoogleSignInAccount accountGs = GoogleSignIn.getLastSignedInAccount(getContext());

        if (accountGs != null) {

            googleAccountCredential =
                    GoogleAccountCredential.usingOAuth2(getContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());
            googleAccountCredential.setSelectedAccount(accountGs.getAccount());

            // The root URL comes from the system property named by
            // CommunicationWsConfiguration.GMAIL_ROOT_URL_PROPERTY and falls back to
            // Gmail.DEFAULT_ROOT_URL when it is not set.
            clientGmail = new Gmail.Builder(transport, jsonFactory, googleAccountCredential)
                    .setRootUrl(System.getProperty(CommunicationWsConfiguration.GMAIL_ROOT_URL_PROPERTY, Gmail.DEFAULT_ROOT_URL))
                    .setApplicationName("DravirioFamily").build();

            googleAccountCredential.getSelectedAccountName();
        }
    }

    /**
     * Builds a plain-text message with one To recipient. The session only shapes the message and
     * sends nothing. A malformed address makes InternetAddress throw AddressException, which is a
     * MessagingException.
     */
    public static MimeMessage createEmail(String to, String from, String subject, String body) throws MessagingException {
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO,
                new InternetAddress(to));
        email.setSubject(subject);
        email.setText(body);

        return email;
    }

    /**
     * Builds a multipart message: a text/plain part with the body, then a part that streams the
     * file and takes its name from file.getName().
     */
    public static MimeMessage createEmailWithAttachment(String to, String from, String subject, String bodyText, File file)
            throws MessagingException, IOException {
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
     * Wraps the MIME message and sends it with users().messages().send for userId, then returns
     * the server's copy, which carries the message id.
     */
    public static com.google.api.services.gmail.model.Message sendMessage(Gmail service, String userId,
                                                                          MimeMessage emailContent)
            throws MessagingException, IOException {
        com.google.api.services.gmail.model.Message message = createMessageWithEmail(emailContent);
        message = service.users().messages().send(userId, message).execute();

        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
        return message;
    }

    /**
     * Serializes the whole MIME message, headers and body, and encodes it as URL-safe Base64
     * without padding, which is the form the raw field takes. Example: 3 bytes become 4
     * characters, and 4 bytes become 6 rather than 8 because the padding is left off.
     */
    public static com.google.api.services.gmail.model.Message createMessageWithEmail(MimeMessage emailContent)
            throws MessagingException, IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        emailContent.writeTo(buffer);
        String encodedEmail = Base64.encodeBase64URLSafeString(buffer.toByteArray());
        com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();
        message.setRaw(encodedEmail);
        return message;
    }


}
