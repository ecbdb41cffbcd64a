/*
 * Shows one Gmail message in a fragment and can open its PDF attachments in an external viewer. On
 * each resume or update, LoadGmailAsyncTask fetches the message on a worker thread, decodes its
 * headers, date, body parts and inline images, and streams each piece to the UI through
 * publishProgress and updateInterface. The message's PDF attachments are collected into
 * attachmentPdfMap, a field that the worker fills and the PDF button's click handler later reads.
 * When the load ends, the sender, subject and thread id go to the parent's OnResponseInfoListener.
 * Choosing a PDF starts LoadPdfAsyncTask, which saves the attachment to the public downloads
 * folder and hands it to a viewer through a FileProvider content URI.
 */
package com.dravirio.docentes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dravirio.docentes.comunication.CommunicationWsConfiguration;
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
import com.google.api.client.util.StringUtils;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartBody;
import com.google.api.services.gmail.model.MessagePartHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Both async tasks are inner classes, so they read and write this fragment's Gmail client, its
 * views and its PDF map directly.
 */
public class CommunicationDetailFragment extends Fragment {

    /**
     * These keys only need to stay the same between newInstance, which writes the arguments
     * bundle, and onCreate, which reads it back.
     */
    private static final String ARG_MESSAGE_ID = "arg_message_id";
    private static final String ARG_MESSAGE_TYPE = "arg_messate_type";
    private static final String DESTINATION = "type_destination";
    /**
     * Tags for each piece of content. The load task passes them as the second publishProgress
     * value, and onProgressUpdate and updateInterface use them to choose which view to update.
     */
    private static final String SUBJECT = "type_subject";
    private static final String DATETIME = "type_datetime";
    private static final String BODY = "type_body";
    private static final String PDF = "type_pdf";

    private String messageId;
    private String messageType;
    private String destination;
    private String subject;
    private Date date;


    // MARK: GMAIL
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    /**
     * Used with the transport field above to build the Gmail client in initializeSingOAuth2.
     */
    final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    /**
     * Both fields are created lazily by initializeSingOAuth2 the first time either task finds
     * clientGmail null. After that they are shared by every later load.
     */
    private GoogleAccountCredential googleAccountCredential;
    private Gmail clientGmail;
    /**
     * Passed to startActivityForResult when a task needs the user's consent, so onActivityResult
     * can pick out the consent screen's result.
     */
    private static final int REQUEST_AUTHORIZATION_GMAIL = 116;
    /**
     * Every scope listed here is requested together when the OAuth2 credential is created.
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
     * References to the task currently running, so that a new load or download can cancel the
     * previous one first.
     */
    private LoadGmailAsyncTask loadGmailAsyncTask;
    private LoadPdfAsyncTask loadPdfAsyncTask;
    /**
     * Maps a PDF's Gmail attachment id to its file name. It is replaced with a new map on every
     * load, so PDFs from a previous message are not carried over.
     */
    private Map<String, String> attachmentPdfMap;
    /**
     * Set when the consent screen returns anything other than RESULT_OK. While it is true,
     * onResume stops reloading so the consent screen does not reopen in a loop.
     */
    private boolean authorizationDeclined;

    /**
     * Receives the sender, subject and thread id once a message load finishes. It stays null until
     * onAttachToParentFragment succeeds.
     */
    private OnResponseInfoListener onResponseInfoListener;

    private TextView destinationTextView;
    private TextView subjectTextView;
    private TextView dateTimeTextView;
    private TextView bodyTextView;
    private WebView bodyWebView;

    private Button visualizePdfButton;

    /**
     * Implemented by the parent fragment that needs the loaded message's reply details.
     */
    public interface OnResponseInfoListener {
        void onResponseInfoListener(String to, String subject, String threadId);
    }

    public CommunicationDetailFragment() {
    }

    /**
     * The id and type are stored in the arguments bundle rather than in fields, so they survive
     * when the fragment is recreated and onCreate reads them again.
     */
    public static CommunicationDetailFragment newInstance(String messageId, String messageType)
    {
        CommunicationDetailFragment fragment = new CommunicationDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE_ID, messageId);
        args.putString(ARG_MESSAGE_TYPE, messageType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The cast is checked at runtime. A fragment that does not implement the listener fails right
     * away, with a message naming that fragment, instead of failing later when a load finishes.
     */
    public void onAttachToParentFragment(Fragment fragment) {
        try {
            onResponseInfoListener = (OnResponseInfoListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    fragment.toString() +" must implement OnResponseInfoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, messageId stays null, and onCreateView then shows an error instead of
        // binding any views.
        if (getArguments() != null) {
            messageId = getArguments().getString(ARG_MESSAGE_ID);
            messageType = getArguments().getString(ARG_MESSAGE_TYPE);
        }
    }

    /**
     * Takes MainCommunicationFragment specifically, but the listener cast is still made in
     * onAttachToParentFragment.
     */
    public void setResponseListener(MainCommunicationFragment fragment) {
        onAttachToParentFragment(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_communication_detail, container, false);

        // The load task compares messageType with equalsIgnoreCase, so a missing type becomes an
        // empty string, which is treated like any type other than list_inbox.
        if (messageType == null) {
            messageType = "";
        }

        // The views are bound only when there is a message to show. updateInterface assumes these
        // fields are set, so a load must not run for a null id.
        if (messageId != null) {

            destinationTextView = layoutView.findViewById(R.id.id_text_view_message_destination);
            subjectTextView = layoutView.findViewById(R.id.id_text_view_message_subject);
            dateTimeTextView = layoutView.findViewById(R.id.id_text_view_message_date_time);
            bodyTextView = layoutView.findViewById(R.id.id_text_view_message_body);

            bodyWebView = layoutView.findViewById(R.id.id_web_view_message_body);

            visualizePdfButton = layoutView.findViewById(R.id.id_button_message__visualize_pdf);
            visualizePdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The map stays null until a load reaches the parts stage, and stays empty for a
                    // message without PDF. The button only becomes visible once a load has found at
                    // least one PDF.
                    if(attachmentPdfMap != null && !attachmentPdfMap.isEmpty()) {
                        // With one PDF, the download starts directly. The loop runs exactly once
                        // and takes the single id and its file name.
                        if (attachmentPdfMap.size() == 1) {

                            for (String attachmentId : attachmentPdfMap.keySet()) {
                                loadPdf(attachmentId, attachmentPdfMap.get(attachmentId), messageId);
                            }

                        }else{
                            // Flattens the map into id and name pairs for the activity's dialog.
                            // For example, two PDFs give an array of length 4: id1, name1, id2,
                            // name2, in the map's iteration order.
                            String[] itemsArray = new String[attachmentPdfMap.size()*2];
                            int index = 0;
                            for (String attachmentId : attachmentPdfMap.keySet()) {
                                itemsArray[index++] = attachmentId;
                                itemsArray[index++] = attachmentPdfMap.get(attachmentId);
                            }

                            // Assumes the hosting activity is MainActivity. The dialog picks one
                            // id and name pair from the flattened array.
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.showDialogListAttachmentPdf(itemsArray);
                        }
                    }else{
                        Toast.makeText(getContext(), getString(R.string.message_no_pdf), Toast.LENGTH_LONG).show();
                    }
                }
            });

        }else{
            Toast.makeText(getContext(), getString(R.string.message_error_message), Toast.LENGTH_LONG).show();
        }

        return layoutView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message is reloaded on every resume, including after returning from the consent
        // screen, unless the user declined it.
        if (messageId != null && !authorizationDeclined) {
            // Starts a new LoadGmailAsyncTask, cancelling any load that is still running.
            loadMessage(messageId, messageType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTHORIZATION_GMAIL) {
            // RESULT_OK clears the flag so the next onResume reloads the message with the new
            // permission. Any other result sets the flag, which stops onResume from reloading.
            authorizationDeclined = resultCode != Activity.RESULT_OK;
        }
    }

    /**
     * Reuses this fragment for another message. The declined flag is cleared so the new message
     * can load, and ask for consent again if needed, even after an earlier refusal.
     */
    public void update(String messageId, String messageType) {
        this.messageId = messageId;
        this.messageType = messageType;
        authorizationDeclined = false;
        loadMessage(this.messageId,this.messageType);
    }

    /**
     * Runs on the UI thread from onProgressUpdate. The tag chooses which view gets the value, and
     * an unknown tag changes nothing.
     */
    public void updateInterface(String value, String typeInfo) {

        if (typeInfo.equalsIgnoreCase(DESTINATION)) {
            destinationTextView.setText(value);
        } else if (typeInfo.equalsIgnoreCase(SUBJECT)) {
            subjectTextView.setText(value);
        } else if (typeInfo.equalsIgnoreCase(DATETIME)) {
            dateTimeTextView.setText(value);
        } else if (typeInfo.equalsIgnoreCase(BODY)) {

            // Message HTML is loaded with scripting switched off before any content reaches the
            // WebView.
            bodyWebView.getSettings().setJavaScriptEnabled(false);
            // The check is case-sensitive. A body with an "<html>" tag is loaded as it is.
            // Anything else, including plain text or "<HTML>", is wrapped, so "Hi" becomes
            // "<html><body>Hi</body></html>".
            if (value.contains("<html>")) {
                bodyWebView.loadDataWithBaseURL(null, value, "text/html", "UTF-8", null);
            }else {
                String divOpen = "<html><body>";
                String divClose = "</body></html>";
                String htmlStr = divOpen + value + divClose;
                // Load the data to the WebView
                bodyWebView.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * Builds the credential and Gmail client from the last Google account signed in on this
     * device. If no account is signed in, both fields stay null.
     */
    private void initializeSingOAuth2() {

        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(getContext());
        if (acct != null) {
            // The exponential back-off lets the credential retry token requests after a delay.
            googleAccountCredential = GoogleAccountCredential.usingOAuth2(getContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());
            googleAccountCredential.setSelectedAccount(acct.getAccount());

            // A system property can override the Gmail root URL. Without it, the library's default
            // URL is used.
            clientGmail = new com.google.api.services.gmail.Gmail.Builder(transport, jsonFactory, googleAccountCredential).setRootUrl(System.getProperty(CommunicationWsConfiguration.GMAIL_ROOT_URL_PROPERTY, com.google.api.services.gmail.Gmail.DEFAULT_ROOT_URL)).setApplicationName("DravirioFamily").build();

            String accountName = googleAccountCredential.getSelectedAccountName();

        }
    }

    /**
     * Cancels any earlier load before starting a new one, so the fragment tracks at most one load
     * task. The arguments are read as info[0] and info[1] in doInBackground.
     */
    private void loadMessage(String messageId,String messageType) {
        if(loadGmailAsyncTask != null){
            loadGmailAsyncTask.cancel(true);
            loadGmailAsyncTask = null ;
        }
        loadGmailAsyncTask = new LoadGmailAsyncTask();
        loadGmailAsyncTask.execute(messageId,messageType);

    }

    /**
     * Entry point that uses the fragment's current messageId, for callers that only have an
     * attachment id and file name, such as the PDF list dialog.
     */
    public void loadPdf(String idAttachment, String fileName) {
        loadPdf(idAttachment, fileName, this.messageId);
    }

    /**
     * Like loadMessage, this cancels any earlier download so only the newest one is tracked. The
     * three values are read in this order in doInBackground.
     */
    private void loadPdf(String idAttachment, String fileName, String messageId) {

        if (loadPdfAsyncTask != null) {
            loadPdfAsyncTask.cancel(true);
            loadPdfAsyncTask = null;
        }
            loadPdfAsyncTask = new LoadPdfAsyncTask();
            loadPdfAsyncTask.execute(idAttachment, fileName, messageId);

    }

    /**
     * Loads one message on a worker thread. It publishes tagged pieces as they are decoded, and
     * reports the reply details in onPostExecute on the UI thread.
     */
    private class LoadGmailAsyncTask extends AsyncTask<String, String, String> {

        private static final String FEED_FIELDS = "items(id)";
        private static final String FIELDS = "id";
        private static final String FIELDS_EVENTS = "id,summary, description, start";
        private static final String FEED_FIELDS_EVENTS = "items(id,summary, description, start)";

        // Gmail variables
        private String messageId;
        private String messageType;
        private String destination;
        private String subject;
        private String dateTime;
        /**
         * Filled in doInBackground from the From header and the message metadata, then read in
         * onPostExecute to inform the listener.
         */
        private String responseTo;
        private String threadIdResponse;

        @Override
        protected String doInBackground(String... info) {

            // Order set by loadMessage: message id first, message type second.
            messageId = info[0];
            messageType = info[1];

            try{
                // The client is built lazily on the worker thread the first time a load needs it.
                if (clientGmail == null) {
                    initializeSingOAuth2();
                }

                StateStorage storage = StateStorage.getInstance(getContext());
                // The stored account name is the user id for every Gmail call in this task.
                String accountName = storage.getAccountName();

                // Blocking network call. It is allowed here only because doInBackground runs off
                // the UI thread.
                Message metadataMsg = clientGmail.users().messages().get(accountName,messageId).execute();
                threadIdResponse = metadataMsg.getThreadId();
                if (metadataMsg != null) {
                    if (metadataMsg.getPayload() != null) {

                        if (metadataMsg.getPayload().getHeaders() != null) {
                            // They start empty, so a message without a From or To header shows an
                            // empty destination instead of null.
                            String from = "";
                            String to = "";
                            // If a header appears more than once, the last value wins because
                            // every match overwrites the variable.
                            for (MessagePartHeader h : metadataMsg.getPayload().getHeaders()) {

                                if (h.getName().equalsIgnoreCase("From")) {
                                    from = h.getValue();
                                    responseTo = from;
                                }
                                if (h.getName().equalsIgnoreCase("Subject")) {
                                    subject = h.getValue();
                                }
                                if (h.getName().equalsIgnoreCase("To")) {
                                    to = h.getValue();
                                }
                            }

                            publishProgress(subject,SUBJECT);

                            // For the inbox list the sender is shown. For any other type,
                            // including an empty one, the To recipients are shown.
                            if (messageType.equalsIgnoreCase("list_inbox")) {
                                publishProgress(from,DESTINATION);
                            }else{
                                publishProgress(to,DESTINATION);
                            }
                        }

                        if (metadataMsg.getInternalDate() != null) {
                            // Gmail's internalDate is in epoch milliseconds, which is the unit
                            // Date expects.
                            Date date = new Date(metadataMsg.getInternalDate().longValue());

                            SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                            SimpleDateFormat sdfHours = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            // The date is formatted as dd/MM/yyyy and the time as HH:mm in the
                            // device locale. Both are placed into the message_date_and_time string
                            // resource.
                            String time = String.format(getString(R.string.message_date_and_time), sdfDate.format(date), sdfHours.format(date));

                            dateTime = time;

                            publishProgress(time, DATETIME);
                        }

                        String bodyHtml = "";
                        String bodyPlain = "";
                        Map<String,String> imagesMap = new HashMap<>();
                        attachmentPdfMap = new HashMap<>();
                        // A multipart message lists its pieces in getParts. A single-part message
                        // carries its body directly in the payload, which the else branch handles.
                        if (metadataMsg.getPayload().getParts() != null) {

                            for (MessagePart part : metadataMsg.getPayload().getParts()) {
                                // Each body part is published as soon as it is decoded, so the
                                // view updates step by step. The final choice made after the loop
                                // replaces whatever was shown earlier.
                                if (part.getMimeType().equalsIgnoreCase("text/html")) {

                                    if (part.getBody().getData() != null) {
                                        // Gmail part data is base64url text. It is decoded to
                                        // bytes and then read as UTF-8.
                                        bodyHtml = StringUtils.newStringUtf8(Base64.decodeBase64(part.getBody().getData()));
                                        publishProgress(bodyHtml, BODY);
                                    }

                                }else if(part.getMimeType().equalsIgnoreCase("text/plain")){

                                    if (part.getBody().getData() != null) {
                                        bodyPlain = StringUtils.newStringUtf8(Base64.decodeBase64(part.getBody().getData()));
                                        publishProgress(bodyPlain, BODY);
                                    }

                                }else if(part.getMimeType().startsWith("image/")){

                                    // The image's key is its Content-Id without the angle
                                    // brackets, so "<logo1>" becomes "logo1". If an
                                    // X-Attachment-Id header comes later in the list, it replaces
                                    // that key.
                                    String cid = "";
                                    for(MessagePartHeader h : part.getHeaders()){
                                        if(h.getName().equalsIgnoreCase("Content-Id")){
                                            cid = h.getValue();
                                            if(cid != null && cid.startsWith("<") && cid.endsWith(">")){
                                                cid = cid.substring(1, cid.length()-1);
                                            }
                                        }else if(h.getName().equalsIgnoreCase("X-Attachment-Id")){
                                            cid = h.getValue();
                                        }
                                    }
                                    String attachmentId = part.getBody().getAttachmentId();
                                    // Inline images are not in the message payload, so each one
                                    // needs its own attachment request, one per image part.
                                    com.google.api.services.gmail.model.MessagePartBody attachPart = clientGmail.users().messages().attachments().get(accountName,messageId, attachmentId).execute();
                                    // The image bytes are re-encoded as a data URI so the WebView
                                    // can show them without any network access.
                                    String urlImage = "data:" + part.getMimeType() +  "; base64, " + android.util.Base64.encodeToString(attachPart.decodeData(), android.util.Base64.DEFAULT);
                                    imagesMap.put(cid, urlImage);

                                }else if(part.getMimeType().equalsIgnoreCase("application/pdf")) {

                                    // Only the id and file name are kept here. The PDF bytes are
                                    // downloaded later, when the user asks for them.
                                    attachmentPdfMap.put(part.getBody().getAttachmentId(),part.getFilename());

                                }else if(part.getMimeType().startsWith("multipart/")){

                                    // Only one level of nesting is read. A multipart inside this
                                    // part matches none of the branches below and is skipped.
                                    List<MessagePart> parts = part.getParts();
                                    if (parts != null) {
                                        for(MessagePart multiPart : parts){
                                            if (multiPart.getMimeType().equalsIgnoreCase("text/html")) {

                                                if (multiPart.getBody().getData() != null) {
                                                    // Within a multipart part, the text pieces are
                                                    // appended rather than replaced, so HTML split
                                                    // across sibling parts is joined in order.
                                                    bodyHtml += StringUtils.newStringUtf8(Base64.decodeBase64(multiPart.getBody().getData()));
                                                    publishProgress(bodyHtml, BODY);
                                                }

                                            }else if(multiPart.getMimeType().equalsIgnoreCase("text/plain")){

                                                if (multiPart.getBody().getData() != null) {
                                                    bodyPlain += StringUtils.newStringUtf8(Base64.decodeBase64(multiPart.getBody().getData()));
                                                    publishProgress(bodyPlain, BODY);
                                                }

                                            }else if(multiPart.getMimeType().startsWith("image/")){

                                                String cid = "";
                                                for(MessagePartHeader h : multiPart.getHeaders()){
                                                    if(h.getName().equalsIgnoreCase("Content-Id")){
                                                        cid = h.getValue();
                                                        if(cid != null && cid.startsWith("<") && cid.endsWith(">")){
                                                            cid = cid.substring(1, cid.length()-1);
                                                        }
                                                    }else if(h.getName().equalsIgnoreCase("X-Attachment-Id")){
                                                        cid = h.getValue();
                                                    }
                                                }
                                                String attachmentId = multiPart.getBody().getAttachmentId();
                                                com.google.api.services.gmail.model.MessagePartBody attachPart = clientGmail.users().messages().attachments().get(accountName,messageId, attachmentId).execute();
                                                String urlImage = "data:" + multiPart.getMimeType() +  "; base64, " + android.util.Base64.encodeToString(attachPart.decodeData(), android.util.Base64.DEFAULT);
                                                imagesMap.put(cid, urlImage);

                                            }else if(multiPart.getMimeType().equalsIgnoreCase("application/pdf")) {

                                                attachmentPdfMap.put(multiPart.getBody().getAttachmentId(),multiPart.getFilename());

                                            }
                                        }
                                    }
                                }
                            }
                        }else{
                            // A single-part payload of any other MIME type leaves both bodies
                            // empty, so an empty plain body is published below.
                            if (metadataMsg.getPayload().getMimeType().equalsIgnoreCase("text/html")) {

                                if (metadataMsg.getPayload().getBody().getData() != null) {
                                    bodyHtml = StringUtils.newStringUtf8(Base64.decodeBase64(metadataMsg.getPayload().getBody().getData()));
                                    publishProgress(bodyHtml, BODY);
                                }

                            }else if(metadataMsg.getPayload().getMimeType().equalsIgnoreCase("text/plain")){

                                if (metadataMsg.getPayload().getBody().getData() != null) {
                                    bodyPlain = StringUtils.newStringUtf8(Base64.decodeBase64(metadataMsg.getPayload().getBody().getData()));
                                    publishProgress(bodyPlain, BODY);
                                }

                            }
                        }

                        // HTML takes priority. The plain text is shown only when no HTML part was
                        // found or all HTML parts were empty.
                        if (bodyHtml != null && !bodyHtml.equalsIgnoreCase("")) {

                            if (imagesMap.size() > 0) {

                                for (String keyId : imagesMap.keySet()) {

                                    // A body that refers to "cid:logo1" gets the data URI in its
                                    // place. Images the HTML never refers to are added at the end
                                    // as separate img tags.
                                    if (bodyHtml.contains("cid:"+keyId)) {
                                        bodyHtml = bodyHtml.replace("cid:" + keyId, imagesMap.get(keyId));
                                    }else{
                                        bodyHtml += "<img src=\""+ imagesMap.get(keyId) +"\" >" + "<br/>";
                                    }
                                }
                            
                            }
                            // This last BODY update replaces the partial bodies published during
                            // the loop with the version that has its images resolved.
                            publishProgress(bodyHtml, BODY);
                        }else{
                            publishProgress(bodyPlain, BODY);
                        }

                        // Shows the PDF button only when at least one PDF was found. The click
                        // handler reads the same map.
                        if (attachmentPdfMap.size() > 0) {
                            publishProgress("", PDF);
                        }

                    }
                }
            } catch (UserRecoverableAuthIOException e) {
                // Opens the account consent screen. If the user grants access, onResume runs
                // loadMessage again when they return.
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_GMAIL);
            } catch (Exception e) {
                // Any other failure, such as a network error, is only printed. onPostExecute still
                // runs and reports whatever reply details were set before the failure.
                e.printStackTrace();
            }

            // The result is always null. Results reach the UI through publishProgress and the
            // task's fields, not through the return value.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... info) {
            super.onProgressUpdate(info);

            String result = info[0];
            String type = info[1];

            if (type.equalsIgnoreCase(DESTINATION)) {
                updateInterface(result, type);
            }else if (type.equalsIgnoreCase(SUBJECT)) {
                updateInterface(result, type);
            }else if (type.equalsIgnoreCase(DATETIME)) {
                updateInterface(result, type);
            }else if (type.equalsIgnoreCase(BODY)) {
                updateInterface(result, type);
            }else if (type.equalsIgnoreCase(PDF)) {
                // The PDF tag has no text value. It only reveals the button.
                visualizePdfButton.setVisibility(View.VISIBLE);

            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (onResponseInfoListener != null) {
                onResponseInfoListener.onResponseInfoListener(responseTo, subject, threadIdResponse);
            }

        }
    }

    /**
     * Downloads one attachment to a file on a worker thread, then opens that file in a PDF viewer
     * on the UI thread.
     */
    private class LoadPdfAsyncTask extends AsyncTask<String, String, File> {

        private static final String FEED_FIELDS = "items(id)";
        private static final String FIELDS = "id";
        private static final String FIELDS_EVENTS = "id,summary, description, start";
        private static final String FEED_FIELDS_EVENTS = "items(id,summary, description, start)";

        // Gmail variables
        private String attachmentId;
        private String filename;
        private String messageId;
        private String destination;
        private String subject;
        private String body;
        private String dateTime;

        @Override
        protected File doInBackground(String... info) {

            // Order set by loadPdf: attachment id, file name, message id.
            attachmentId = info[0];
            filename = info[1];
            messageId = info[2];

            try {
                if (clientGmail == null) {
                    initializeSingOAuth2();
                }

                StateStorage storage = StateStorage.getInstance(getContext());
                String accountName = storage.getAccountName();

                // The download fetches the whole attachment into memory before it is written to
                // disk.
                MessagePartBody attachPart = clientGmail.users().messages().attachments().get(accountName,messageId, attachmentId).execute();

                // The public downloads folder, so the saved PDF stays available after the viewer
                // closes.
                File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // Keep only the last path segment so the attachment name cannot escape the downloads folder
                File file = new File(downloadsFolder.getPath(), new File(filename).getName());


                // A file with the same name already in the downloads folder is overwritten.
                FileOutputStream fOut = new FileOutputStream(file);
                try {
                    fOut.write(attachPart.decodeData());
                } finally {
                    fOut.close();
                }

                // The saved file is passed to onPostExecute. Every failure path returns null
                // instead, and nothing is opened.
                return file;

            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_GMAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (file != null) {
                try {
                    // A content URI is used instead of a file path. getUriForFile throws if this
                    // authority or folder is not configured for the provider, and the catch below
                    // only prints that error.
                    Uri path = FileProvider.getUriForFile(getContext(), "com.dravirio.docentes.android.provider", file);
                    Intent pdfViewIntent = new Intent(Intent.ACTION_VIEW);
                    pdfViewIntent.setDataAndType(path, "application/pdf");
                    // No-history keeps the viewer out of the back stack. The read grant lets the
                    // viewer open the content URI without its own storage permission.
                    pdfViewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    pdfViewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Throws if no installed app handles PDFs. That case is also only printed by
                    // the catch below.
                    startActivity(pdfViewIntent);

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
