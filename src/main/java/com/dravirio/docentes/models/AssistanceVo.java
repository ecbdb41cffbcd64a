/*
 * Holds one attendance record: record, center and course ids, a year and date, the student's id,
 * name parts, photo and family code, the group, and a state string. Records arrive through
 * fromJson (one object or an array) and leave through toJSON or toJsonArray, with the same key
 * constants used in both directions so that output can be parsed back. writeToParcel and
 * readFromParcel flatten and rebuild the record between Android components. Each field in the
 * parcel is matched only by its position, so the two methods must keep the same order. compareTo
 * sorts records alphabetically by surnames and then first name, and getCompleteStudentName builds
 * the matching display string.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a nullable boxed value, and null means "not provided". The class carries that
 * null through JSON as JSONObject.NULL and through a Parcel as a MAX_VALUE marker for numbers.
 */
public class AssistanceVo implements Parcelable, Comparable<AssistanceVo> {
    // JSON fields
    private static final String JSON_FIELD_ASSISTANCE_ID = "idParteAsistencia";
    /**
     * Each key is read by fromJson and written by toJSON, so changing one value changes both the
     * parsed and the emitted field name. The REDUCED_GROUP key feeds reducedGroup and the
     * NAME_GROUP key feeds nameGroup.
     */
    private static final String JSON_FIELD_ASSISTANCE_ID_CENTER = "idCentro";
    private static final String JSON_FIELD_ASSISTANCE_YEAR = "year";
    private static final String JSON_FIELD_ASSISTANCE_STUDENT_ID = "idAlumno";
    private static final String JSON_FIELD_ASSISTANCE_STUDENT_NAME = "alumnoNombre";
    private static final String JSON_FIELD_ASSISTANCE_STUDENT_SURNAME1 = "alumnoApellido1";
    private static final String JSON_FIELD_ASSISTANCE_STUDENT_SURNAME2 = "alumnoApellido2";
    private static final String JSON_FIELD_ASSISTANCE_FAMILY_CODE = "codigoFamilia";
    private static final String JSON_FIELD_ASSISTANCE_REDUCED_GROUP = "grupo";
    private static final String JSON_FIELD_ASSISTANCE_NAME_GROUP = "grupoName";
    private static final String JSON_FIELD_ASSISTANCE_DATE = "fxParte";
    private static final String JSON_FIELD_ASSISTANCE_COURSE = "idMateriaProfesor";
    private static final String JSON_FIELD_ASSISTANCE_STATE = "estado";
    private static final String JSON_FIELD_ASSISTANCE_STUDENT_PHOTO = "foto";

    // Assistance STATE
    public static final String JSON_FIELD_ASSISTANCE_STATE_PRESENTED = "PRESENTE";
    /**
     * The state field is a free string; fromJson and setState store whatever arrives without
     * checking it against these constants.
     */
    public static final String JSON_FIELD_ASSISTANCE_STATE_NO_JUSTIFY = "SIN_JUSTIFICAR";
    public static final String JSON_FIELD_ASSISTANCE_STATE_DELAYED = "RETRASADO";
    public static final String JSON_FIELD_ASSISTANCE_STATE_JUSTIFY = "JUSTIFICADO";

    // Fields
    private Long idAssistance = null;
    /**
     * All fields start as null, and the default constructor leaves them that way until setters or
     * fromJson fill them.
     */
    private Long idCenter  = null;
    private Integer year  = null;
    private Long studentId = null;
    private String studentName = null;
    private String studentSurname1 = null;
    private String studentSurname2 = null;
    private String studentPhoto = null;
    private String familyCode = null;
    private String nameGroup  = null;
    private String reducedGroup  = null;
    private String state  = null;
    private Long date  = null;
    private Long idCourse  = null;

    /**
     * Default constructor. Initialize all fields with default values.
     */
    public AssistanceVo() {}

    /**
     * Full constructor. Initialize all fields some values.
     */
    public AssistanceVo(Long idAssistance, Long idCenter, Integer year, Long studentId,
                        String studentName, String studentSurname1, String studentSurname2, String studentPhoto,
                        String familyCode, String nameGroup, String reducedGroup, String state,
                        Long date, Long idCourse) {

        // Parameters come in the order familyCode, nameGroup, reducedGroup, which differs from
        // both the JSON and the parcel order, so positional callers must follow this signature.
        this.idAssistance = idAssistance;
        this.idCenter = idCenter;
        this.year = year;
        this.studentId = studentId;
        this.studentName = studentName;
        this.studentSurname1 = studentSurname1;
        this.studentSurname2 = studentSurname2;
        this.studentPhoto = studentPhoto;
        this.nameGroup = nameGroup;
        this.familyCode = familyCode;
        this.reducedGroup = reducedGroup;
        this.state = state;
        this.date = date;
        this.idCourse = idCourse;
    }


    // --- JSON transformation  ------------------------------------------------------------------

    /**
     * Creates a AssistanceVo object from a JSONObject object
     *
     * @param jsonObject JSONObject object to transform
     * @return AssistanceVo object. Return NULL if json object is NULL or has error when parse json.
     */
    public static AssistanceVo fromJson(JSONObject jsonObject) {
        // Stays null for a null argument or for an object with no keys, so "{}" yields null rather
        // than an empty record.
        AssistanceVo assistanceVo = null;

        // JSONObject NULL
        if ((jsonObject != null) && (jsonObject.length() > 0)){
            try{
                assistanceVo = new AssistanceVo();

                // isNull is true both for a missing key and for an explicit JSON null, so absent
                // keys simply leave the field null. Example: {"idParteAsistencia": 5} gives
                // idAssistance 5 and every other field null.
                assistanceVo.setIdAssistance((jsonObject.isNull(JSON_FIELD_ASSISTANCE_ID)) ? null
                        : jsonObject.getLong(JSON_FIELD_ASSISTANCE_ID));
                assistanceVo.setIdCenter((jsonObject.isNull(JSON_FIELD_ASSISTANCE_ID_CENTER)) ? null
                        : jsonObject.getLong(JSON_FIELD_ASSISTANCE_ID_CENTER));
                // getInt and getLong can coerce numeric strings, but a value that cannot be
                // converted throws JSONException and the whole record is dropped below.
                assistanceVo.setYear((jsonObject.isNull(JSON_FIELD_ASSISTANCE_YEAR)) ? null
                        : jsonObject.getInt(JSON_FIELD_ASSISTANCE_YEAR));
                assistanceVo.setStudentId((jsonObject.isNull(JSON_FIELD_ASSISTANCE_STUDENT_ID)) ? null
                        : jsonObject.getLong(JSON_FIELD_ASSISTANCE_STUDENT_ID));
                assistanceVo.setStudentName((jsonObject.isNull(JSON_FIELD_ASSISTANCE_STUDENT_NAME)) ? null
                        : jsonObject.getString(JSON_FIELD_ASSISTANCE_STUDENT_NAME));
                assistanceVo.setStudentSurname1((jsonObject.isNull(JSON_FIELD_ASSISTANCE_STUDENT_SURNAME1)) ? null
                        : jsonObject.getString(JSON_FIELD_ASSISTANCE_STUDENT_SURNAME1));
                assistanceVo.setStudentSurname2((jsonObject.isNull(JSON_FIELD_ASSISTANCE_STUDENT_SURNAME2)) ? null
                        : jsonObject.getString(JSON_FIELD_ASSISTANCE_STUDENT_SURNAME2));
                assistanceVo.setStudentPhoto((jsonObject.isNull(JSON_FIELD_ASSISTANCE_STUDENT_PHOTO)) ? null
                        : jsonObject.getString(JSON_FIELD_ASSISTANCE_STUDENT_PHOTO));
                assistanceVo.setFamilyCode((jsonObject.isNull(JSON_FIELD_ASSISTANCE_FAMILY_CODE)) ? null
                        : jsonObject.getString(JSON_FIELD_ASSISTANCE_FAMILY_CODE));
                assistanceVo.setReducedGroup((jsonObject.isNull(JSON_FIELD_ASSISTANCE_REDUCED_GROUP)) ? null
                        : jsonObject.getString(JSON_FIELD_ASSISTANCE_REDUCED_GROUP));
                assistanceVo.setNameGroup((jsonObject.isNull(JSON_FIELD_ASSISTANCE_NAME_GROUP)) ? null
                        : jsonObject.getString(JSON_FIELD_ASSISTANCE_NAME_GROUP));
                assistanceVo.setDate((jsonObject.isNull(JSON_FIELD_ASSISTANCE_DATE)) ? null
                        : jsonObject.getLong(JSON_FIELD_ASSISTANCE_DATE));
                assistanceVo.setIdCourse((jsonObject.isNull(JSON_FIELD_ASSISTANCE_COURSE)) ? null
                        : jsonObject.getLong(JSON_FIELD_ASSISTANCE_COURSE));
                assistanceVo.setState((jsonObject.isNull(JSON_FIELD_ASSISTANCE_STATE)) ? null
                        : jsonObject.getString(JSON_FIELD_ASSISTANCE_STATE));

            } catch (JSONException exception) {
                // A single bad field discards the partially filled object rather than returning it
                // half populated.
                exception.printStackTrace();
                assistanceVo = null;
            }
        }

        return assistanceVo;
    }

    /**
     * Creates a List of AssistanceVo objects from a JSONArray object
     *
     * @param jsonArray JSONArray object to transform
     * @return List of AssistanceVo objects. Return an empty list if json array is NULL, or NULL if
     * it has error when parse json.
     */
    public static List<AssistanceVo> fromJson(JSONArray jsonArray) {
        // Starts empty, so a null array returns an empty list, not null.
        List<AssistanceVo> assistanceVoList = new ArrayList<AssistanceVo>();

        // JSONArray NULL
        if (jsonArray != null){
            try{
                for (int j = 0; j < jsonArray.length(); j ++){
                    // Each element goes through the single-object fromJson, so an element that is
                    // "{}" or fails to parse is added as a null entry at its index. Example: [{},
                    // {"idAlumno": 3}] gives a two-element list whose first entry is null.
                    assistanceVoList.add(AssistanceVo.fromJson(jsonArray.getJSONObject(j)));
                }
            }catch (JSONException exception) {
                // Only getJSONObject throws here, when an element is not an object; the whole list
                // is then replaced by null, including items already parsed.
                exception.printStackTrace();
                assistanceVoList = null;
            }
        }

        return assistanceVoList;
    }

    /**
     * Creates a JSONArray object from a List of AssistanceVo objects
     *
     * @param assistanceVoList List of AssistanceVo objects to transform
     * @return JSONArray object. Return empty JSONArray if list is NULL or has error when transform
     * list items to json.
     */
    public static JSONArray toJsonArray(List<AssistanceVo> assistanceVoList) {
        // A null or empty list returns an empty array. Items are appended in list order.
        JSONArray jsonArray = new JSONArray();

        if ((assistanceVoList != null) && (assistanceVoList.size() > 0)) {
            for (AssistanceVo assistanceVoItem:
                 assistanceVoList) {
                try {
                    // A failing item is only logged and skipped, so the array can end up shorter
                    // than the list.
                    jsonArray.put(assistanceVoItem.toJSON());
                } catch (JSONException exception){
                    exception.printStackTrace();
                }
            }
        }

        return jsonArray;
    }

    /**
     * Returns a JSONObject representation of the object calling the function
     *
     * @return JSONObject representation. Return NULL is JSONException.
     */
    public JSONObject toJSON() throws JSONException {
        // Every key is always written, and nulls are written as JSONObject.NULL so that fromJson's
        // isNull checks turn them back into null fields on a round trip.
        JSONObject result = new JSONObject();

        try{
            result.put(JSON_FIELD_ASSISTANCE_ID, (idAssistance != null) ? idAssistance : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_ID_CENTER, (idCenter != null) ? idCenter : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_YEAR, (year != null) ? year : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_STUDENT_ID, (studentId != null) ? studentId : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_STUDENT_NAME, (studentName != null) ? studentName : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_STUDENT_SURNAME1, (studentSurname1 != null) ? studentSurname1 : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_STUDENT_SURNAME2, (studentSurname2 != null) ? studentSurname2 : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_STUDENT_PHOTO, (studentPhoto != null) ? studentPhoto : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_FAMILY_CODE, (familyCode != null) ? familyCode : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_REDUCED_GROUP, (reducedGroup != null) ? reducedGroup : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_NAME_GROUP, (nameGroup != null) ? nameGroup : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_DATE, (date != null) ? date : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_COURSE, (idCourse != null) ? idCourse : JSONObject.NULL);
            result.put(JSON_FIELD_ASSISTANCE_STATE, (state != null) ? state : JSONObject.NULL);

        } catch (JSONException exception){
            // A JSONException from put is caught here, so callers get null instead of the declared
            // exception.
            exception.printStackTrace();
            result = null;
        }

        return result;
    }


    // --- Parcelable functions  -----------------------------------------------------------------

    public static final Creator CREATOR = new Creator() {
        // Rebuilds a record through the private Parcel constructor, which reads fields in the
        // sequence writeToParcel wrote them.
        public AssistanceVo createFromParcel(Parcel in) {
            return new AssistanceVo(in);
        }

        public AssistanceVo[] newArray(int size) {
            return new AssistanceVo[size];
        }
    };

    private AssistanceVo(Parcel parcel) {
        // Delegates all field restoration to readFromParcel; the constructor sets nothing else.
        readFromParcel(parcel);
    }


    // --- Getters and Setters  ------------------------------------------------------------------

    public Long getIdAssistance() {
        return idAssistance;
    }

    public void setIdAssistance(Long idAssistance) {
        this.idAssistance = idAssistance;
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

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentSurname1() {
        return studentSurname1;
    }

    public void setStudentSurname1(String studentSurname1) {
        this.studentSurname1 = studentSurname1;
    }

    public String getStudentSurname2() {
        return studentSurname2;
    }

    public void setStudentSurname2(String studentSurname2) {
        this.studentSurname2 = studentSurname2;
    }

    public String getCompleteStudentName() {
        // Builds "Surname1 Surname2, Name" and skips any null part together with its separator.
        // Example: surname1 null, surname2 "B", name "C" gives "B, C"; all three null give "".
        StringBuilder stringBuilderName = new StringBuilder();

        if (studentSurname1 != null){
            if (stringBuilderName.length() > 0){
                stringBuilderName.append("");
            }
            stringBuilderName.append(studentSurname1);
        }

        if (studentSurname2 != null){
            if (stringBuilderName.length() > 0){
                // The space is added only when something already precedes surname2, so a lone
                // second surname has no leading space.
                stringBuilderName.append(" ");
            }
            stringBuilderName.append(studentSurname2);
        }

        if (studentName != null){
            if (stringBuilderName.length() > 0){
                // The comma is added only when at least one surname was written. With only a name
                // set, the result is just the name.
                stringBuilderName.append(", ");
            }
            stringBuilderName.append(studentName);
        }

        return stringBuilderName.toString();
    }

    public String getStudentPhoto() {
        return studentPhoto;
    }

    public void setStudentPhoto(String studentPhoto) {
        this.studentPhoto = studentPhoto;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    public String getNameGroup() {
        return nameGroup;
    }

    public void setNameGroup(String nameGroup) {
        this.nameGroup = nameGroup;
    }

    public String getReducedGroup() {
        return reducedGroup;
    }

    public void setReducedGroup(String reducedGroup) {
        this.reducedGroup = reducedGroup;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getIdCourse() {
        return idCourse;
    }

    public void setIdCourse(Long idCourse) {
        this.idCourse = idCourse;
    }


    // --- Parcelable methods  -------------------------------------------------------------------

    public int describeContents() {
        // No file descriptors are carried, so the contents mask is 0.
        return 0;
    }

    // Null numeric values are written as MAX_VALUE markers
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no field tags, so this order must match readFromParcel exactly. Numbers use
        // MAX_VALUE as the null marker, while writeString stores null strings directly and needs
        // no marker.
        dest.writeLong((idAssistance != null) ? idAssistance : Long.MAX_VALUE);
        dest.writeLong((idCenter != null) ? idCenter : Long.MAX_VALUE);
        dest.writeInt((year != null) ? year : Integer.MAX_VALUE);
        dest.writeLong((studentId != null) ? studentId : Long.MAX_VALUE);
        dest.writeString(studentName);
        dest.writeString(studentSurname1);
        dest.writeString(studentSurname2);
        dest.writeString(studentPhoto);
        dest.writeString(familyCode);
        dest.writeString(nameGroup);
        dest.writeString(reducedGroup);
        dest.writeString(state);
        dest.writeLong((date != null) ? date : Long.MAX_VALUE);
        dest.writeLong((idCourse != null) ? idCourse : Long.MAX_VALUE);
    }

    private void readFromParcel(Parcel parcel) {
        // The primitive read is boxed into the Long field and then compared with the marker. Any
        // value other than Long.MAX_VALUE is kept; the marker itself becomes null.
        idAssistance = parcel.readLong();
        idAssistance = (idAssistance == Long.MAX_VALUE) ? null : idAssistance;
        idCenter = parcel.readLong();
        idCenter = (idCenter == Long.MAX_VALUE) ? null : idCenter;
        // year uses Integer.MAX_VALUE because it was written with writeInt; reading it as a long
        // would shift every later field.
        year = parcel.readInt();
        year = (year == Integer.MAX_VALUE) ? null : year;
        studentId = parcel.readLong();
        studentId = (studentId == Long.MAX_VALUE) ? null : studentId;
        // The strings are read in the same sequence they were written, and readString returns null
        // where null was written.
        studentName = parcel.readString();
        studentSurname1 = parcel.readString();
        studentSurname2 = parcel.readString();
        studentPhoto = parcel.readString();
        familyCode = parcel.readString();
        nameGroup = parcel.readString();
        reducedGroup = parcel.readString();
        state = parcel.readString();
        date = parcel.readLong();
        date = (date == Long.MAX_VALUE) ? null : date;
        idCourse = parcel.readLong();
        idCourse = (idCourse == Long.MAX_VALUE) ? null : idCourse;
    }


    // --- Comparable interface  -----------------------------------------------------------------

    @Override
    public int compareTo(AssistanceVo assistanceVo) {
        // Orders by first surname, then second surname, then first name. A field decides the order
        // only when both objects' values are non-null and differ; otherwise the
        // next field is tried. The result is 0 when no field decides or when the argument is null.
        if (studentSurname1 != null && assistanceVo != null && assistanceVo.getStudentSurname1() != null && !studentSurname1.contentEquals(assistanceVo.getStudentSurname1())) {

            // The contentEquals check is exact, but the ordering is NFD-normalized and
            // case-insensitive. So "a" versus "A" enters this branch and returns 0 at once, and
            // the second surname is never consulted. NFD splits an accented letter into its base
            // letter plus a combining mark. Example: "Ávila" versus "Avila" ties on 'a', then
            // compares U+0301 with 'v'. The result is positive, so the accented name sorts just
            // after the plain one but still before names starting with 'b'.
            return Normalizer.normalize(studentSurname1, Normalizer.Form.NFD).compareToIgnoreCase(
                    Normalizer.normalize(assistanceVo.getStudentSurname1(), Normalizer.Form.NFD));

        } else if (studentSurname2 != null && assistanceVo != null && assistanceVo.getStudentSurname2() != null && !studentSurname2.contentEquals(assistanceVo.getStudentSurname2())) {

            // Reached only when the first surnames are equal, or when either side is null. The
            // same normalization and the same case-only tie rule apply.
            return Normalizer.normalize(studentSurname2, Normalizer.Form.NFD).compareToIgnoreCase(
                    Normalizer.normalize(assistanceVo.getStudentSurname2(), Normalizer.Form.NFD));

        } else if (studentName != null && assistanceVo != null && assistanceVo.getStudentName() != null && !studentName.contentEquals(assistanceVo.getStudentName())) {

            // The first name decides only after neither surname did, with the same NFD and
            // ignore-case comparison.
            return Normalizer.normalize(studentName, Normalizer.Form.NFD).compareToIgnoreCase(
                    Normalizer.normalize(assistanceVo.getStudentName(), Normalizer.Form.NFD));

        }

        // Also returned when the argument is null, or when every field is null on at least one
        // side. Such records keep their relative order in a stable sort.
        return 0;
    }


}
