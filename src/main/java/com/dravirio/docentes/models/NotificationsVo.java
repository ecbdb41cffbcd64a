/*
 * Holds one notification record and converts it between an Android Parcel, a JSON object keyed by
 * the field names below, and a list or JSON array of such records. Every field is a nullable
 * wrapper, and each conversion carries null through. In JSON, a missing key or JSON null becomes a
 * null field, and a null field is written as JSONObject.NULL. In the Parcel, a null number is sent
 * as its type's MAX_VALUE. Parse and serialise failures print the stack trace and return null
 * instead of throwing, so callers must check for null results.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsVo implements Parcelable {

    /**
     * These keys are used both when reading in fromJson and when writing in toJSON, so changing
     * one changes both directions of the JSON format.
     */
    private static final String JSON_FIELD_NOTIFICATIONS_ID_NOTIFICATIONS_INBOX = "idNotificacionesInbox";
    private static final String JSON_FIELD_NOTIFICATIONS_FAMILY_CODE = "codigoFamilia";
    private static final String JSON_FIELD_NOTIFICATIONS_ID_STUDENT = "idAlumno";
    private static final String JSON_FIELD_NOTIFICATIONS_ID_TUTORIAL = "idTutoria";
    private static final String JSON_FIELD_NOTIFICATIONS_ID_TUTOR = "idTutor";
    private static final String JSON_FIELD_NOTIFICATIONS_ID_TEACHER = "idProfesor";
    private static final String JSON_FIELD_NOTIFICATIONS_TYPE = "tipo";
    private static final String JSON_FIELD_NOTIFICATIONS_PUSH_TYPE = "pushType";
    private static final String JSON_FIELD_NOTIFICATIONS_IS_READED = "isRead";
    private static final String JSON_FIELD_NOTIFICATIONS_NUM = "num";
    private static final String JSON_FIELD_NOTIFICATIONS_FX_EVENT = "fxEvento";
    private static final String JSON_FIELD_NOTIFICATIONS_DESTINATION = "destino";

    /**
     * All fields start as null. fromJson and toJSON treat null as JSON null, and the Parcel
     * methods encode it with a MAX_VALUE sentinel.
     */
    private Long idNotificationInbox = null;
    private Long familyCode = null;
    private Long idStudent = null;
    private Long idTutorial = null;
    private Long idTutor = null;
    private Long idTeacher = null;
    private String type = null;
    private String pushType = null;
    private Boolean isReaded = null;
    private Integer num = null;
    private Long fxEvent = null;
    private String destination = null;

    /**
     * Leaves every field null; fromJson fills it through the setters.
     */
    public NotificationsVo() {
    }

    /**
     * Stores each argument as given, nulls included, with no checks.
     */
    public NotificationsVo(Long idNotificationInbox, Long familyCode, Long idStudent, Long idTutorial, Long idTutor, Long idTeacher, String type, String pushType, Boolean isReaded, Integer num, Long fxEvent, String destination) {

        this.idNotificationInbox = idNotificationInbox;
        this.familyCode = familyCode;
        this.idStudent = idStudent;
        this.idTutorial = idTutorial;
        this.idTutor = idTutor;
        this.idTeacher = idTeacher;
        this.type = type;
        this.pushType = pushType;
        this.isReaded = isReaded;
        this.num = num;
        this.fxEvent = fxEvent;
        this.destination = destination;
    }

    public static NotificationsVo fromJson(JSONObject jsonObject) {
        NotificationsVo toReturn = null;

        // A null or empty object yields null without any parsing, so {} never becomes an all-null
        // instance.
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                // only returned once every field has been parsed
                NotificationsVo notificationsVo = new NotificationsVo();
                // isNull is true both for a missing key and for JSON null, so either case leaves
                // the field null. A present value that cannot be read as the expected type throws,
                // and the whole object is dropped.
                notificationsVo.setIdNotificationInbox(jsonObject.isNull(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_NOTIFICATIONS_INBOX) ? null : jsonObject.getLong(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_NOTIFICATIONS_INBOX));
                notificationsVo.setFamilyCode(jsonObject.isNull(NotificationsVo.JSON_FIELD_NOTIFICATIONS_FAMILY_CODE) ? null : jsonObject.getLong(NotificationsVo.JSON_FIELD_NOTIFICATIONS_FAMILY_CODE));
                notificationsVo.setIdStudent(jsonObject.isNull(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_STUDENT) ? null : jsonObject.getLong(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_STUDENT));
                notificationsVo.setIdTutorial(jsonObject.isNull(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_TUTORIAL) ? null : jsonObject.getLong(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_TUTORIAL));
                notificationsVo.setIdTutor(jsonObject.isNull(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_TUTOR) ? null : jsonObject.getLong(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_TUTOR));
                notificationsVo.setIdTeacher(jsonObject.isNull(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_TEACHER) ? null : jsonObject.getLong(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_TEACHER));
                notificationsVo.setType(jsonObject.isNull(NotificationsVo.JSON_FIELD_NOTIFICATIONS_TYPE) ? null : jsonObject.getString(NotificationsVo.JSON_FIELD_NOTIFICATIONS_TYPE));
                notificationsVo.setPushType(jsonObject.isNull(NotificationsVo.JSON_FIELD_NOTIFICATIONS_PUSH_TYPE) ? null : jsonObject.getString(NotificationsVo.JSON_FIELD_NOTIFICATIONS_PUSH_TYPE));
                notificationsVo.setReaded(jsonObject.isNull(NotificationsVo.JSON_FIELD_NOTIFICATIONS_IS_READED) ? null : jsonObject.getBoolean(NotificationsVo.JSON_FIELD_NOTIFICATIONS_IS_READED));
                notificationsVo.setNum(jsonObject.isNull(NotificationsVo.JSON_FIELD_NOTIFICATIONS_NUM) ? null : jsonObject.getInt(NotificationsVo.JSON_FIELD_NOTIFICATIONS_NUM));
                notificationsVo.setFxEvent(jsonObject.isNull(NotificationsVo.JSON_FIELD_NOTIFICATIONS_FX_EVENT) ? null : jsonObject.getLong(NotificationsVo.JSON_FIELD_NOTIFICATIONS_FX_EVENT));
                notificationsVo.setDestination(jsonObject.isNull(NotificationsVo.JSON_FIELD_NOTIFICATIONS_DESTINATION) ? null : jsonObject.getString(NotificationsVo.JSON_FIELD_NOTIFICATIONS_DESTINATION));
                toReturn = notificationsVo;
            } catch (JSONException e) {
                // toReturn is still null here, so one bad field makes the method return null
                // rather than a partly filled object.
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Maps each element through fromJson(JSONObject), keeping array order. An element that is
     * empty or fails to parse becomes a null entry rather than being skipped. For example, [{},
     * {"tipo":"A"}] gives a two-entry list whose first entry is null and whose second has type A.
     */
    public static List<NotificationsVo> fromJson(JSONArray jsonArray) {
        // A null or empty array returns this empty list, not null.
        List<NotificationsVo> toReturn = new ArrayList<NotificationsVo>();

        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int numObj = 0; numObj < jsonArray.length(); numObj++) {
                        // getJSONObject throws when the element is not a JSON object, which jumps
                        // straight to the catch below.
                        toReturn.add(NotificationsVo.fromJson(jsonArray.getJSONObject(numObj)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The caller gets null and loses any entries already parsed, which tells this case
                // apart from an empty input.
                toReturn = null;
            }
        }
        return toReturn;
    }

    /**
     * A null or empty list gives an empty array. Otherwise each element's toJSON result is
     * appended in list order, and an element whose conversion throws is left out.
     */
    public static JSONArray toJsonArray(List<NotificationsVo> notificationsVos) {
        JSONArray jsonArray = new JSONArray();
        if (notificationsVos != null && notificationsVos.size() > 0) {
            for (NotificationsVo notificationsVo : notificationsVos) {
                try {
                    jsonArray.put(notificationsVo.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonArray;
    }

    /**
     * Writes all twelve keys every time, using JSONObject.NULL for null fields so each key is
     * present. This is the shape fromJson reads back into the same field values.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject toReturn = new JSONObject();

        try {
            toReturn.put(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_NOTIFICATIONS_INBOX, this.idNotificationInbox == null ? JSONObject.NULL : this.idNotificationInbox);
            toReturn.put(NotificationsVo.JSON_FIELD_NOTIFICATIONS_FAMILY_CODE, this.familyCode == null ? JSONObject.NULL : this.familyCode);
            toReturn.put(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_STUDENT, this.idStudent == null ? JSONObject.NULL : this.idStudent);
            toReturn.put(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_TUTORIAL, this.idTutorial == null ? JSONObject.NULL : this.idTutorial);
            toReturn.put(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_TUTOR, this.idTutor == null ? JSONObject.NULL : this.idTutor);
            toReturn.put(NotificationsVo.JSON_FIELD_NOTIFICATIONS_ID_TEACHER, this.idTeacher == null ? JSONObject.NULL : this.idTeacher);
            toReturn.put(NotificationsVo.JSON_FIELD_NOTIFICATIONS_TYPE, this.type == null ? JSONObject.NULL : this.type);
            toReturn.put(NotificationsVo.JSON_FIELD_NOTIFICATIONS_PUSH_TYPE, this.pushType == null ? JSONObject.NULL : this.pushType);
            toReturn.put(NotificationsVo.JSON_FIELD_NOTIFICATIONS_IS_READED, this.isReaded == null ? JSONObject.NULL : this.isReaded);
            toReturn.put(NotificationsVo.JSON_FIELD_NOTIFICATIONS_NUM, this.num == null ? JSONObject.NULL : this.num);
            toReturn.put(NotificationsVo.JSON_FIELD_NOTIFICATIONS_FX_EVENT, this.fxEvent == null ? JSONObject.NULL : this.fxEvent);
            toReturn.put(NotificationsVo.JSON_FIELD_NOTIFICATIONS_DESTINATION, this.destination == null ? JSONObject.NULL : this.destination);
        } catch (JSONException e) {
            e.printStackTrace();
            // Although the method declares JSONException, a failure is printed and reported as a
            // null return instead.
            toReturn = null;
        }

        return toReturn;
    }

    public Long getIdNotificationInbox() {
        return idNotificationInbox;
    }

    public void setIdNotificationInbox(Long idNotificationInbox) {
        this.idNotificationInbox = idNotificationInbox;
    }

    public Long getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(Long familyCode) {
        this.familyCode = familyCode;
    }

    public Long getIdStudent() {
        return idStudent;
    }

    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
    }

    public Long getIdTutorial() {
        return idTutorial;
    }

    public void setIdTutorial(Long idTutorial) {
        this.idTutorial = idTutorial;
    }

    public Long getIdTutor() {
        return idTutor;
    }

    public void setIdTutor(Long idTutor) {
        this.idTutor = idTutor;
    }

    public Long getIdTeacher() {
        return idTeacher;
    }

    public void setIdTeacher(Long idTeacher) {
        this.idTeacher = idTeacher;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    /**
     * The Boolean wrapper is kept, so callers must treat null as distinct from false.
     */
    public Boolean getReaded() {
        return isReaded;
    }

    public void setReaded(Boolean readed) {
        isReaded = readed;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Long getFxEvent() {
        return fxEvent;
    }

    public void setFxEvent(Long fxEvent) {
        this.fxEvent = fxEvent;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * The write order here must match the read order in readFromParcel exactly, because a Parcel
     * holds values by position, not by name.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // MAX_VALUE stands for null
        out.writeLong(this.idNotificationInbox != null ? this.idNotificationInbox : Long.MAX_VALUE);
        out.writeLong(this.familyCode != null ? this.familyCode : Long.MAX_VALUE);
        out.writeLong(this.idStudent != null ? this.idStudent : Long.MAX_VALUE);
        out.writeLong(this.idTutorial != null ? this.idTutorial : Long.MAX_VALUE);
        out.writeLong(this.idTutor != null ? this.idTutor : Long.MAX_VALUE);
        out.writeLong(this.idTeacher != null ? this.idTeacher : Long.MAX_VALUE);
        // Strings go in directly, since writeString accepts null and readString returns it, so no
        // sentinel is needed.
        out.writeString(this.type);
        out.writeString(this.pushType);
        // The flag is written as an int: 1 for true, 0 for false, Integer.MAX_VALUE for null.
        out.writeInt(this.isReaded != null ? (this.isReaded == true ? 1 : 0) : Integer.MAX_VALUE);
        // A num equal to Integer.MAX_VALUE is written the same as null, so it reads back as null.
        out.writeInt(this.num != null ? this.num : Integer.MAX_VALUE);
        out.writeLong(this.fxEvent != null ? this.fxEvent : Long.MAX_VALUE);
        out.writeString(this.destination);
    }

    /**
     * Parcelable needs this to rebuild instances; createFromParcel goes through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public NotificationsVo createFromParcel(Parcel in) {
            return new NotificationsVo(in);
        }

        public NotificationsVo[] newArray(int size) {
            return new NotificationsVo[size];
        }
    };

    private NotificationsVo(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {

        // Each long is boxed, then compared with Long.MAX_VALUE. For example, an
        // idNotificationInbox of 42 reads back as 42. A null written as MAX_VALUE, or a real value
        // of MAX_VALUE, reads back as null.
        this.idNotificationInbox = in.readLong();
        this.idNotificationInbox = this.idNotificationInbox.equals(Long.MAX_VALUE) ? null : this.idNotificationInbox;

        this.familyCode = in.readLong();
        this.familyCode = this.familyCode.equals(Long.MAX_VALUE) ? null : this.familyCode;

        this.idStudent = in.readLong();
        this.idStudent = this.idStudent.equals(Long.MAX_VALUE) ? null : this.idStudent;

        this.idTutorial = in.readLong();
        this.idTutorial = this.idTutorial.equals(Long.MAX_VALUE) ? null : this.idTutorial;

        this.idTutor = in.readLong();
        this.idTutor = this.idTutor.equals(Long.MAX_VALUE) ? null : this.idTutor;

        this.idTeacher = in.readLong();
        this.idTeacher = this.idTeacher.equals(Long.MAX_VALUE) ? null : this.idTeacher;

        this.type = in.readString();

        this.pushType = in.readString();

        // This local holds the raw int for both the read flag and the count; this.num below is the
        // field.
        int num;

        num = in.readInt();
        // Only 1 becomes true; 0, or any other value except the null sentinel, becomes false.
        this.isReaded = num == Integer.MAX_VALUE ? null : (num == 1 ? true : false);

        num = in.readInt();
        this.num = num == Integer.MAX_VALUE ? null : num;

        this.fxEvent = in.readLong();
        this.fxEvent = this.fxEvent.equals(Long.MAX_VALUE) ? null : this.fxEvent;

        this.destination = in.readString();

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
