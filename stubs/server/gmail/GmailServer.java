/*
 * Answers Gmail API calls from mailboxes held in memory. serve passes each exchange to dispatch,
 * which checks the path, the bearer token and the userId, reads the body of a POST (gunzipping it
 * when the request says so) and then, holding the server's lock, picks the call. After
 * construction the mailboxes, the id counter and historyId change only under that lock, through
 * add, which gives hex ids in order and raises historyId. Messages are kept as parsed MimeMessages
 * and turned into Gmail's JSON on each read by part, snippet and find. Those three number the
 * parts the same way, so an attachment id leads back to its part.
 */
package gmail;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.sun.net.httpserver.HttpExchange;

import local.LocalServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

/**
 * STAND-IN: a small working replacement of the Gmail API (gmail/v1), which can't be had here.
 *
 * The JDK's HttpServer on 127.0.0.1 serves the calls the app's Gmail client makes, once the JVM
 * system property "dravirio.gmail.rootUrl" (CommunicationWsConfiguration.GMAIL_ROOT_URL_PROPERTY)
 * names {@link #url()}: users.messages.list by label, users.messages.get in full format,
 * users.messages.modify, users.messages.attachments.get, users.messages.send of a raw RFC 822
 * message and users.watch. Each account has a mailbox in memory, seeded from the "gmail" key of
 * school.json (stubs/data). The account is the one the access token names (the sign-in
 * stand-in's GoogleAuthUtil gives TOKEN_PREFIX + email); the userId of the path must be it or "me".
 *
 * A sent message is kept in the sender's mailbox under SENT, and delivered under INBOX and UNREAD
 * to each recipient with a mailbox here. It joins the thread its threadId names when its subject,
 * less "Re:" prefixes, matches that thread's; Gmail's documentation also asks for In-Reply-To and
 * References, which this replacement does not check. Text parts come with their data, in UTF-8;
 * other parts, and parts with a file name, with an attachment id.
 */
public class GmailServer extends LocalServer {

    /** A message of a mailbox. */
    public static final class Mail {
        public final String id;
        public final String threadId;
        public final List<String> labelIds;
        public final long internalDate;
        public final MimeMessage mime;

        Mail(String id, String threadId, List<String> labelIds, long internalDate, MimeMessage mime) {
            this.id = id;
            this.threadId = threadId;
            this.labelIds = labelIds;
            this.internalDate = internalDate;
            this.mime = mime;
        }

        /** The header's values, decoded and joined, or null. */
        public String header(String name) throws Exception {
            String value = mime.getHeader(name, ", ");
            return value == null ? null : MimeUtility.decodeText(MimeUtility.unfold(value));
        }
    }

    private static final class Answer {
        final int status;
        final JSONObject body;

        Answer(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final Pattern PATH = Pattern.compile("/gmail/v1/users/([^/]+)/(.+)");
    private static final String ATTACHMENT = "att-";
    /** Headers in UTF-8, as Gmail takes them. */
    private static final Session SESSION = Session.getInstance(utf8());

    /** Mailboxes by account, in lower case. */
    private final Map<String, List<Mail>> mailboxes = new LinkedHashMap<>();
    private long nextId = 0x1900000000000000L;
    private long historyId = 1000;

    /** Mailboxes seeded from the "gmail" key of the data. */
    public GmailServer(JSONObject data) throws Exception {
        JSONArray seeds = data.getJSONObject("gmail").getJSONArray("mailboxes");
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject seed = seeds.getJSONObject(i);
            String account = seed.getString("account").toLowerCase(Locale.ROOT);
            mailboxes.put(account, new ArrayList<Mail>());
            JSONArray messages = seed.getJSONArray("messages");
            for (int j = 0; j < messages.length(); j++) {
                JSONObject message = messages.getJSONObject(j);
                long date = OffsetDateTime.parse(message.getString("date")).toInstant().toEpochMilli();
                JSONArray labels = message.getJSONArray("labelIds");
                String[] labelIds = new String[labels.length()];
                for (int k = 0; k < labelIds.length; k++) {
                    labelIds[k] = labels.getString(k);
                }
                add(account, null, date, build(message, date), labelIds);
            }
        }
    }

    /** A server seeded from school.json on the class path, started on a free port. */
    public static GmailServer start() throws Exception {
        GmailServer gmail = new GmailServer(seed());
        gmail.listen();
        return gmail;
    }

    /** The root URL that replaces Gmail's. */
    public String url() {
        return address() + "/";
    }

    /** The messages of the account that carry the label (all of them for null), newest first. */
    public synchronized List<Mail> messages(String account, String label) {
        List<Mail> found = new ArrayList<>();
        for (Mail mail : mailboxes.get(account.toLowerCase(Locale.ROOT))) {
            if (label == null || mail.labelIds.contains(label)) {
                found.add(mail);
            }
        }
        found.sort((a, b) -> a.internalDate == b.internalDate ? b.id.compareTo(a.id) : Long.compare(b.internalDate, a.internalDate));
        return found;
    }

    /** The seed of a message as an RFC 822 message: its body, then its attachments. */
    private static MimeMessage build(JSONObject seed, long date) throws Exception {
        MimeMessage mime = new MimeMessage(SESSION);
        mime.setHeader("From", seed.getString("from"));
        mime.setHeader("To", seed.getString("to"));
        mime.setSubject(seed.getString("subject"), "UTF-8");
        mime.setSentDate(new Date(date));
        boolean html = seed.has("html");
        String text = seed.getString(html ? "html" : "text");
        JSONArray attachments = seed.optJSONArray("attachments");
        if (attachments == null || attachments.length() == 0) {
            mime.setText(text, "UTF-8", html ? "html" : "plain");
        } else {
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text, "UTF-8", html ? "html" : "plain");
            MimeMultipart multipart = new MimeMultipart("mixed");
            multipart.addBodyPart(body);
            for (int i = 0; i < attachments.length(); i++) {
                JSONObject attachment = attachments.getJSONObject(i);
                MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(new DataHandler(new ByteArrayDataSource(
                        Base64.getDecoder().decode(attachment.getString("data")), attachment.getString("mimeType"))));
                part.setFileName(attachment.getString("filename"));
                if (attachment.has("contentId")) {
                    multipart.setSubType("related");
                    part.setContentID("<" + attachment.getString("contentId") + ">");
                    part.setDisposition(Part.INLINE);
                } else {
                    part.setDisposition(Part.ATTACHMENT);
                }
                multipart.addBodyPart(part);
            }
            mime.setContent(multipart);
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        mime.writeTo(raw);
        return new MimeMessage(SESSION, new ByteArrayInputStream(raw.toByteArray()));
    }

    private Mail add(String account, String threadId, long date, MimeMessage mime, String... labelIds) {
        String id = String.format("%016x", nextId++);
        Mail mail = new Mail(id, threadId == null ? id : threadId, new ArrayList<>(Arrays.asList(labelIds)), date, mime);
        mailboxes.get(account).add(mail);
        historyId++;
        return mail;
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = dispatch(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            answer = error(400, "INVALID_ARGUMENT", String.valueOf(e));
        }
        byte[] bytes = answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer dispatch(HttpExchange exchange) throws Exception {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            return error(404, "NOT_FOUND", "Not Found");
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String prefix = "Bearer " + GoogleAuthUtil.TOKEN_PREFIX;
        // Any token with the prefix is taken, and the rest of it names the account; Gmail checks
        // the OAuth token with Google and answers 401 for one it does not know.
        if (authorization == null || !authorization.startsWith(prefix)) {
            return error(401, "UNAUTHENTICATED", "Request had invalid authentication credentials.");
        }
        String account = authorization.substring(prefix.length()).toLowerCase(Locale.ROOT);
        String userId = matcher.group(1);
        if (!userId.equals("me") && !userId.equalsIgnoreCase(account)) {
            return error(403, "PERMISSION_DENIED", "Delegation denied for " + account);
        }
        String method = exchange.getRequestMethod();
        String[] path = matcher.group(2).split("/");
        String body = null;
        if (method.equals("POST")) {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        synchronized (this) {
            List<Mail> mailbox = mailboxes.get(account);
            if (mailbox == null) {
                return error(400, "FAILED_PRECONDITION", "Mail service not enabled");
            }
            String call = method + " " + matcher.group(2);
            if (call.equals("GET messages")) {
                return list(account, query(exchange.getRequestURI().getRawQuery()));
            } else if (call.equals("POST messages/send")) {
                return send(account, new JSONObject(body));
            } else if (call.equals("POST watch")) {
                // Only an empty topicName is refused, and nothing is ever published when a mailbox
                // changes; Gmail also requires the Pub/Sub topic to exist and to let Gmail publish
                // to it.
                if (new JSONObject(body).optString("topicName").isEmpty()) {
                    return error(400, "INVALID_ARGUMENT", "Invalid topicName");
                }
                return ok(new JSONObject().put("historyId", String.valueOf(historyId))
                        .put("expiration", String.valueOf(System.currentTimeMillis() + 7L * 24 * 3600 * 1000)));
            }
            Mail mail = null;
            for (Mail item : mailbox) {
                if (path.length > 1 && path[0].equals("messages") && item.id.equals(path[1])) {
                    mail = item;
                }
            }
            if (mail == null) {
                return error(404, "NOT_FOUND", "Requested entity was not found.");
            } else if (method.equals("GET") && path.length == 2) {
                return ok(minimal(mail).put("snippet", snippet(mail.mime))
                        .put("internalDate", String.valueOf(mail.internalDate))
                        .put("payload", part(mail.mime, "")));
            } else if (method.equals("POST") && path.length == 3 && path[2].equals("modify")) {
                JSONObject request = new JSONObject(body);
                JSONArray remove = request.optJSONArray("removeLabelIds");
                for (int i = 0; remove != null && i < remove.length(); i++) {
                    mail.labelIds.remove(remove.getString(i));
                }
                // Any label id is added, even one the mailbox has never used; Gmail answers 400
                // for a label id that does not exist.
                JSONArray add = request.optJSONArray("addLabelIds");
                for (int i = 0; add != null && i < add.length(); i++) {
                    if (!mail.labelIds.contains(add.getString(i))) {
                        mail.labelIds.add(add.getString(i));
                    }
                }
                historyId++;
                return ok(minimal(mail));
            } else if (method.equals("GET") && path.length == 4 && path[2].equals("attachments")) {
                Part part = path[3].startsWith(ATTACHMENT) ? find(mail.mime, "", path[3].substring(ATTACHMENT.length())) : null;
                if (part == null) {
                    return error(404, "NOT_FOUND", "Requested entity was not found.");
                }
                byte[] data = part.getInputStream().readAllBytes();
                return ok(new JSONObject().put("size", data.length).put("data", encode(data)));
            }
            return error(404, "NOT_FOUND", "Not Found");
        }
    }

    /** The ids of the messages that carry every label asked for, newest first, up to maxResults. */
    private Answer list(String account, Map<String, List<String>> query) throws JSONException {
        List<String> labels = query.containsKey("labelIds") ? query.get("labelIds") : new ArrayList<String>();
        // Only labelIds and maxResults are read. q, pageToken and includeSpamTrash are ignored, so
        // SPAM and TRASH messages are listed, which Gmail leaves out by default. No nextPageToken
        // is given when more messages match than maxResults.
        int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults").get(0)) : 100;
        JSONArray found = new JSONArray();
        for (Mail mail : messages(account, labels.isEmpty() ? null : labels.get(0))) {
            if (mail.labelIds.containsAll(labels) && found.length() < max) {
                found.put(new JSONObject().put("id", mail.id).put("threadId", mail.threadId));
            }
        }
        JSONObject answer = new JSONObject().put("resultSizeEstimate", found.length());
        // As Gmail, an empty list has no "messages".
        return ok(found.length() == 0 ? answer : answer.put("messages", found));
    }

    /** Keeps the raw message under SENT and delivers it to the recipients with a mailbox. */
    private Answer send(String account, JSONObject request) throws Exception {
        MimeMessage mime = new MimeMessage(SESSION, new ByteArrayInputStream(Base64.getUrlDecoder().decode(request.getString("raw"))));
        long now = System.currentTimeMillis();
        if (mime.getFrom() == null) {
            mime.setFrom(new InternetAddress(account));
        }
        if (mime.getSentDate() == null) {
            mime.setSentDate(new Date(now));
        }
        String threadId = null;
        for (Mail mail : mailboxes.get(account)) {
            if (mail.threadId.equals(request.optString("threadId")) && topic(mail.header("Subject")).equals(topic(mime.getSubject()))) {
                threadId = mail.threadId;
            }
        }
        Mail sent = add(account, threadId, now, mime, "SENT");
        Address[] recipients = mime.getAllRecipients();
        for (int i = 0; recipients != null && i < recipients.length; i++) {
            String to = ((InternetAddress) recipients[i]).getAddress().toLowerCase(Locale.ROOT);
            if (to.equals(account)) {
                sent.labelIds.add("INBOX");
            } else if (mailboxes.containsKey(to)) {
                // The recipient gets the same MimeMessage as the sender's copy, Bcc header
                // included; Gmail does not show a Bcc to the recipients.
                add(to, null, now, mime, "INBOX", "UNREAD");
            }
        }
        return ok(minimal(sent));
    }

    private static String topic(String subject) {
        return subject == null ? "" : subject.replaceFirst("^(?i)((re|fwd?)\\s*:\\s*)+", "").trim();
    }

    private static JSONObject minimal(Mail mail) throws JSONException {
        return new JSONObject().put("id", mail.id).put("threadId", mail.threadId).put("labelIds", new JSONArray(mail.labelIds));
    }

    /** A part in Gmail's full format: partId, mimeType, filename, headers, body and parts. */
    private static JSONObject part(Part part, String partId) throws Exception {
        JSONArray headers = new JSONArray();
        for (Enumeration<?> all = part.getAllHeaders(); all.hasMoreElements(); ) {
            Header header = (Header) all.nextElement();
            headers.put(new JSONObject().put("name", header.getName())
                    .put("value", MimeUtility.decodeText(MimeUtility.unfold(header.getValue()))));
        }
        JSONObject json = new JSONObject().put("partId", partId)
                .put("mimeType", new ContentType(part.getContentType()).getBaseType().toLowerCase(Locale.ROOT))
                .put("filename", part.getFileName() == null ? "" : part.getFileName())
                .put("headers", headers);
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            JSONArray parts = new JSONArray();
            for (int i = 0; i < multipart.getCount(); i++) {
                parts.put(part(multipart.getBodyPart(i), partId.isEmpty() ? "" + i : partId + "." + i));
            }
            return json.put("body", new JSONObject().put("size", 0)).put("parts", parts);
        } else if (part.getFileName() == null && part.isMimeType("text/*")) {
            byte[] data = ((String) part.getContent()).getBytes(StandardCharsets.UTF_8);
            return json.put("body", new JSONObject().put("size", data.length).put("data", encode(data)));
        }
        return json.put("body", new JSONObject().put("size", part.getInputStream().readAllBytes().length)
                .put("attachmentId", ATTACHMENT + partId));
    }

    private static Part find(Part part, String partId, String wanted) throws Exception {
        if (partId.equals(wanted)) {
            return part;
        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                Part found = find(multipart.getBodyPart(i), partId.isEmpty() ? "" + i : partId + "." + i, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The start of the first text part, tags and runs of blanks left out. */
    private static String snippet(Part part) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                String snippet = snippet(multipart.getBodyPart(i));
                if (!snippet.isEmpty()) {
                    return snippet;
                }
            }
        } else if (part.getFileName() == null && part.isMimeType("text/*")) {
            String text = ((String) part.getContent()).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            return text.length() > 200 ? text.substring(0, 200) : text;
        }
        return "";
    }

    private static Map<String, List<String>> query(String rawQuery) throws IOException {
        Map<String, List<String>> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.computeIfAbsent(URLDecoder.decode(keyValue[0], "UTF-8"), key -> new ArrayList<>())
                    .add(keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return query;
    }

    private static Properties utf8() {
        Properties properties = new Properties();
        properties.put("mail.mime.allowutf8", "true");
        return properties;
    }

    private static String encode(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static Answer ok(JSONObject body) {
        return new Answer(200, body);
    }

    private static Answer error(int code, String status, String message) {
        try {
            return new Answer(code, new JSONObject().put("error",
                    new JSONObject().put("code", code).put("message", message).put("status", status)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

}
