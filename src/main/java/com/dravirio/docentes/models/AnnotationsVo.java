/*
 * Holds one annotation record (author, center, year, group, type, title, text, student id and a
 * date kept as epoch milliseconds) and converts it to and from org.json objects and Android
 * Parcels. The static fromJson overloads build instances from a JSON object or array, turning
 * missing or null keys into null fields. toJSON and toJsonArray go the other way but write only a
 * subset of the fields. writeToParcel and readFromParcel, reached through CREATOR and the private
 * constructor, must keep the same field order and use MAX_VALUE sentinels to carry null numbers.
 * getEmployee and getDateString build display text from the stored fields.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase AnnotationsVo
 * Clase que instancia una anotación de un alumno
 */

public class AnnotationsVo implements Parcelable {
    /**
     * JSON keys shared by fromJson and toJSON, so renaming one changes both the parsed and the
     * produced format.
     */
    private static final String JSON_FIELD_NOTE_ID = "idAnotacionAlumno";
    private static final String JSON_FIELD_NOTE_ID_CENTER = "idCentro";
    private static final String JSON_FIELD_NOTE_YEAR = "year";
    private static final String JSON_FIELD_NOTE_GROUP = "grupo";
    private static final String JSON_FIELD_NOTE_NAME_GROUP = "grupoName";
    private static final String JSON_FIELD_NOTE_TYPE = "tipo";
    private static final String JSON_FIELD_NOTE_ID_EMPLOYED = "idEmpleado";
    private static final String JSON_FIELD_NOTE_EMPLOYED_NAME = "empleadoNombre";
    private static final String JSON_FIELD_NOTE_EMPLOYED_SURNAME1 = "empleadoApellido1";
    private static final String JSON_FIELD_NOTE_EMPLOYED_SURNAME2 = "empleadoApellido2";
    private static final String JSON_FIELD_NOTE_EMPLOYED_SEX = "empleadoSexo";
    /**
     * Sex codes; getEmployee checks "M" with a literal of its own rather than this constant, so
     * the two must stay equal.
     */
    public static final String JSON_FIELD_NOTE_SEX_FEMALE = "M";
    public static final String JSON_FIELD_NOTE_SEX_MALE = "H";
    private static final String JSON_FIELD_NOTE_TITLE = "titulo";
    private static final String JSON_FIELD_NOTE_DESCRIPTION = "descripcion";
    private static final String JSON_FIELD_NOTE_ID_STUDENT = "idAlumno";
    private static final String JSON_FIELD_NOTE_DATE = "fxCreation";
    /**
     * Public values callers can compare against getType.
     */
    public static final String JSON_FIELD_NOTE_TYPE_PRIVATE = "PRIVADA";
    public static final String JSON_FIELD_NOTE_TYPE_PUBLIC = "PUBLICA";
    public static final String JSON_FIELD_TUTORIAL_HAS_BADGE = "has_badge";

    /**
     * Boxed types let every field be null, which is how absent JSON keys and parcel sentinels are
     * represented.
     */
    private Long idNote;
    private Long idCenter;
    private Integer year;
    private String group;
    private String groupName;
    private String type;
    private Long idEmployed;
    private String name;
    private String surname1;
    private String surname2;
    private String sex;
    private String title;
    private String description;
    private Long idStudent;
    private Long date;
    /**
     * Only field with a non-null default: the no-arg constructor and fromJson both fall back to
     * false.
     */
    private Boolean hasBadge;

    /**
     * Leaves every field null except hasBadge, which starts false; fromJson fills a fresh instance
     * from here.
     */
    public AnnotationsVo() {
        idNote = null;
        idCenter = null;
        year = null;
        group = null;
        groupName = null;
        type = null;
        idEmployed = null;
        name = null;
        surname1 = null;
        surname2 = null;
        sex = null;
        title = null;
        description = null;
        idStudent = null;
        date = null;
        hasBadge = false;
    }

    public AnnotationsVo(Long idNote, Long idCenter, Integer year, String group, String groupName, String type, Long idEmployed, String name, String surname1, String surname2, String sex, String title, String description, Long idStudent, Long date, Boolean hasBadge) {
        this.idNote = idNote;
        this.idCenter = idCenter;
        this.year = year;
        this.group = group;
        this.groupName = groupName;
        this.type = type;
        this.idEmployed = idEmployed;
        this.name = name;
        this.surname1 = surname1;
        this.surname2 = surname2;
        this.sex = sex;
        this.title = title;
        this.description = description;
        this.idStudent = idStudent;
        this.date = date;
        this.hasBadge = hasBadge;
    }

    /**
     * Returns null both for a null or empty object and for any JSONException, such as a
     * non-numeric value under a numeric key, so callers get either a fully parsed instance or
     * nothing.
     */
    public static AnnotationsVo fromJson(JSONObject json) {
        AnnotationsVo vo = null;

        if((null != json) && (json.length() > 0)) {
            try {
                vo = new AnnotationsVo();
                // isNull is true for a missing key as well as an explicit JSON null, so a key
                // absent from the payload leaves its field null.
                vo.setIdNote(json.isNull(JSON_FIELD_NOTE_ID)?null:json.getLong(JSON_FIELD_NOTE_ID));
                vo.setIdCenter(json.isNull(JSON_FIELD_NOTE_ID_CENTER)?null:json.getLong(JSON_FIELD_NOTE_ID_CENTER));
                vo.setYear(json.isNull(JSON_FIELD_NOTE_YEAR)?null:json.getInt(JSON_FIELD_NOTE_YEAR));
                vo.setGroup(json.isNull(JSON_FIELD_NOTE_GROUP)?null:json.getString(JSON_FIELD_NOTE_GROUP));
                vo.setGroupName(json.isNull(JSON_FIELD_NOTE_NAME_GROUP)?null:json.getString(JSON_FIELD_NOTE_NAME_GROUP));
                vo.setType(json.isNull(JSON_FIELD_NOTE_TYPE)?null:json.getString(JSON_FIELD_NOTE_TYPE));
                vo.setIdEmployed(json.isNull(JSON_FIELD_NOTE_ID_EMPLOYED)?null:json.getLong(JSON_FIELD_NOTE_ID_EMPLOYED));
                vo.setName(json.isNull(JSON_FIELD_NOTE_EMPLOYED_NAME)?null:json.getString(JSON_FIELD_NOTE_EMPLOYED_NAME));
                vo.setSurname1(json.isNull(JSON_FIELD_NOTE_EMPLOYED_SURNAME1)?null:json.getString(JSON_FIELD_NOTE_EMPLOYED_SURNAME1));
                vo.setSurname2(json.isNull(JSON_FIELD_NOTE_EMPLOYED_SURNAME2)?null:json.getString(JSON_FIELD_NOTE_EMPLOYED_SURNAME2));
                vo.setSex(json.isNull(JSON_FIELD_NOTE_EMPLOYED_SEX)?null:json.getString(JSON_FIELD_NOTE_EMPLOYED_SEX));
                vo.setTitle(json.isNull(JSON_FIELD_NOTE_TITLE)?null:json.getString(JSON_FIELD_NOTE_TITLE));
                vo.setDescription(json.isNull(JSON_FIELD_NOTE_DESCRIPTION)?null:json.getString(JSON_FIELD_NOTE_DESCRIPTION));
                vo.setIdStudent(json.isNull(JSON_FIELD_NOTE_ID_STUDENT)?null:json.getLong(JSON_FIELD_NOTE_ID_STUDENT));
                vo.setDate(json.isNull(JSON_FIELD_NOTE_DATE)?null:json.getLong(JSON_FIELD_NOTE_DATE));
                // Unlike the other fields, a missing has_badge becomes false rather than null.
                vo.setHasBadge(json.isNull(JSON_FIELD_TUTORIAL_HAS_BADGE)?false:json.getBoolean(JSON_FIELD_TUTORIAL_HAS_BADGE));
            } catch (JSONException e) {
                // Discards the partly filled instance so a half-parsed object never escapes.
                vo = null;
                e.printStackTrace();
            }
        }

        return vo;
    }

    /**
     * A null or empty array yields an empty list, but a failure reading any element yields null
     * for the whole list.
     */
    public static List<AnnotationsVo> fromJson(JSONArray json) {
        List<AnnotationsVo> list = new ArrayList<>();

        try {
            if((null != json) && (json.length() > 0)) {
                // Each element goes through the single-object fromJson, so an empty {} element
                // adds a null entry instead of being skipped.
                for (int i = 0; i < json.length(); i++) { list.add(fromJson(json.getJSONObject(i))); }
            }
        } catch (JSONException e) {
            list = null;
            e.printStackTrace();
        }

        return list;
    }

    public static JSONArray toJsonArray(List<AnnotationsVo> lista) {
        JSONArray json = new JSONArray();

        if((null != lista) && (lista.size() > 0)){
            for (AnnotationsVo i:lista) {
                try {
                    // An item whose toJSON throws is printed and left out, so the array can be
                    // shorter than the input list.
                    json.put(i.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    /**
     * Writes ten keys: name, surnames, sex, date and has_badge are left out, so passing the output
     * back through fromJson gives null for those and false for hasBadge.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        try {
            // Null fields are written as JSONObject.NULL so the key is present with a JSON null
            // value, which fromJson's isNull check reads back as null.
            json.put(JSON_FIELD_NOTE_ID, (null == idNote)?JSONObject.NULL:idNote);
            json.put(JSON_FIELD_NOTE_ID_CENTER, (null == idCenter)?JSONObject.NULL:idCenter);
            json.put(JSON_FIELD_NOTE_YEAR, (null == year)?JSONObject.NULL:year);
            json.put(JSON_FIELD_NOTE_GROUP, (null == group)?JSONObject.NULL:group);
            json.put(JSON_FIELD_NOTE_NAME_GROUP, (null == groupName)?JSONObject.NULL:groupName);
            json.put(JSON_FIELD_NOTE_TYPE, (null == type)?JSONObject.NULL:type);
            json.put(JSON_FIELD_NOTE_ID_EMPLOYED, (null == idEmployed)?JSONObject.NULL:idEmployed);
            json.put(JSON_FIELD_NOTE_TITLE, (null == title)?JSONObject.NULL:title);
            json.put(JSON_FIELD_NOTE_DESCRIPTION, (null == description)?JSONObject.NULL:description);
            json.put(JSON_FIELD_NOTE_ID_STUDENT, (null == idStudent)?JSONObject.NULL:idStudent);

        } catch (JSONException e) {
            json = null;
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Used only by CREATOR; all state comes from readFromParcel in the written order.
     */
    private AnnotationsVo(Parcel in) {
        readFromParcel(in);
    }

    public Long getIdNote() {
        return idNote;
    }

    public void setIdNote(Long idNote) {
        this.idNote = idNote;
    }

    public Long getIdCenter() {
        return idCenter;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getIdEmployed() {
        return idEmployed;
    }

    public void setIdEmployed(Long idEmployed) {
        this.idEmployed = idEmployed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname1() {
        return surname1;
    }

    public void setSurname1(String surname1) {
        this.surname1 = surname1;
    }

    public String getSurname2() {
        return surname2;
    }

    public void setSurname2(String surname2) {
        this.surname2 = surname2;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Builds a courtesy title plus full name. For example, sex "m", name "N", surnames "S1" and
     * "S2" gives "Dña. N S1 S2".
     */
    public String getEmployee(){
        StringBuilder cad = new StringBuilder();
        // Matching ignores case, and a null or any other sex value falls through to "D. ".
        if((null != getSex()) && getSex().equalsIgnoreCase("M")) {
            cad.append("Dña. ");
        } else {
            cad.append("D. ");
        }

        // StringBuilder appends a null part as the text "null", so missing name parts show up
        // literally.
        cad.append(getName()).append(" ").append(getSurname1()).append(" ").append(getSurname2());

        return cad.toString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() { return description; }

    public void setDescription(String description) {this.description = description; }

    public Long getIdStudent() {
        return idStudent;
    }

    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    /**
     * Precondition: date must be set, since format rejects a null argument.
     */
    public String getDateString() {
        // Gives the full weekday, two-digit day, full month name and four-digit year joined by the
        // literal "de", with names in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", Locale.getDefault());

        // The Long is taken as milliseconds since the epoch.
        return sdf.format(date);
    }

    public Boolean getHasBadge() {
        return hasBadge;
    }

    public void setHasBadge(Boolean hasBadge) {
        this.hasBadge = hasBadge;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Long.MAX_VALUE (Integer.MAX_VALUE for year) marks a null number, because writeLong and
        // writeInt cannot carry null; a real value equal to the sentinel would come back as null.
        dest.writeLong(null != idNote?idNote:Long.MAX_VALUE);
        dest.writeLong(null != idCenter?idCenter:Long.MAX_VALUE);
        dest.writeInt(null != year?year:Integer.MAX_VALUE);
        // writeString accepts null directly, so strings need no sentinel.
        dest.writeString(null != group?group:null);
        dest.writeString(null != groupName?groupName:null);
        dest.writeString(null != type?type:null);
        dest.writeLong(null != idEmployed?idEmployed:Long.MAX_VALUE);
        dest.writeString(null != name?name:null);
        dest.writeString(null != surname1?surname1:null);
        dest.writeString(null != surname2?surname2:null);
        dest.writeString(null != sex?sex:null);
        dest.writeString(null != title?title:null);
        dest.writeString(null != description?description:null);
        // hasBadge is encoded as 1 for true, 0 for false and the sentinel for null, and it is
        // written before idStudent and date; readFromParcel must read in this same order.
        dest.writeLong(null != hasBadge?(hasBadge)?1:0:Long.MAX_VALUE);
        dest.writeLong(null != idStudent?idStudent:Long.MAX_VALUE);
        dest.writeLong(null != date?date:Long.MAX_VALUE);
    }

    /**
     * Mirrors writeToParcel step for step; changing the order of either method alone misaligns
     * every later field.
     */
    private void readFromParcel(Parcel in) {
        this.idNote = in.readLong();
        // Turns the sentinel back into null after the raw read.
        this.idNote = this.idNote == Long.MAX_VALUE?null:this.idNote;
        this.idCenter = in.readLong();
        this.idCenter = this.idCenter == Long.MAX_VALUE?null:this.idCenter;
        this.year = in.readInt();
        this.year = this.year == Integer.MAX_VALUE?null:this.year;
        this.group = in.readString();
        this.groupName = in.readString();
        this.type = in.readString();
        this.idEmployed = in.readLong();
        this.idEmployed = this.idEmployed == Long.MAX_VALUE?null:this.idEmployed;
        this.name = in.readString();
        this.surname1 = in.readString();
        this.surname2 = in.readString();
        this.sex = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        long badge = in.readLong();
        // 1 gives true, the sentinel gives null, and any other value gives false.
        this.hasBadge = badge == Long.MAX_VALUE?null:badge == 1;
        this.idStudent = in.readLong();
        this.idStudent = this.idStudent == Long.MAX_VALUE?null:this.idStudent;
        this.date = in.readLong();
        this.date = this.date == Long.MAX_VALUE?null:this.date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public AnnotationsVo createFromParcel(Parcel in) {
            return new AnnotationsVo(in);
        }

        @Override
        public AnnotationsVo[] newArray(int size) {
            return new AnnotationsVo[size];
        }
    };
}
