/*
 * Holds one tutorial appointment and converts it to and from JSON, Android parcels and display
 * strings. The two static fromJson methods read server-style JSON into instances. toJSON and
 * toJsonArray write the full record back out, while toJSONTimetable writes only the scheduling
 * fields. writeToParcel and the private Parcel constructor must read and write the fields in the
 * same order. Instances sort by date, latest first.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialsVo implements Parcelable, Comparable<TutorialsVo> {

    // JSON KEYS
    private static final String JSON_FIELD_TUTORIAL_ID = "idTutoria";
    /**
     * Each key constant is used by both fromJson and toJSON, so renaming one changes the JSON that
     * is parsed and the JSON that is produced.
     */
    private static final String JSON_FIELD_TUTORIAL_STATE = "estado";
    /**
     * These are the known values for the state field, but nothing in this class checks state
     * against them.
     */
    public static final String JSON_FIELD_TUTORIAL_STATE_PENDING_TUTOR = "PDTE_PROFESOR";
    public static final String JSON_FIELD_TUTORIAL_STATE_PENDING_FAMILY = "PDTE_FAMILIA";
    public static final String JSON_FIELD_TUTORIAL_STATE_CANCEL_TUTOR = "CANCELADO_PROFESOR";
    public static final String JSON_FIELD_TUTORIAL_STATE_CANCEL_FAMILY = "CANCELADO_PADRES";
    public static final String JSON_FIELD_TUTORIAL_STATE_ACCEPTED = "ACEPTADO";
    public static final String JSON_FIELD_TUTORIAL_STATE_DONE = "REALIZADA";
    public static final String JSON_FIELD_TUTORIAL_STATE_AVAILABLE = "LIBRE"; //En el caso de que no esté reservada.
    public static final String JSON_FIELD_TUTORIAL_STATE_ABSENT = "AUSENTE";
    private static final String JSON_FIELD_TUTORIAL_ID_EMPLOYED = "idEmpleado";
    private static final String JSON_FIELD_TUTORIAL_DATE = "fxTutoria";
    private static final String JSON_FIELD_TUTORIAL_TIME_INITIAL = "fxTutoriaInicio";
    private static final String JSON_FIELD_TUTORIAL_TIME_FINAL = "fxTutoriaFin";
    private static final String JSON_FIELD_TUTORIAL_THEME = "temas";
    private static final String JSON_FIELD_TUTORIAL_OBJECTIVES = "objetivos";
    private static final String JSON_FIELD_TUTORIAL_NOTES = "notes";
    private static final String JSON_FIELD_TUTORIAL_CONCLUSION = "resumen";
    private static final String JSON_FIELD_TUTORIAL_ID_STUDENT = "idAlumno";
    private static final String JSON_FIELD_TUTORIAL_FAMILY_CODE = "codigoFamilia";
    private static final String JSON_FIELD_TUTORIAL_IS_TUTORIAL_STUDENT = "esTutoriaAlumno";
    private static final String JSON_FIELD_TUTORIAL_ASSISTANCE = "asistencia";
    /**
     * These are the known values for the assistance field, and this class never checks assistance
     * against them.
     */
    public static final String JSON_FIELD_TUTORIAL_ASSISTANCE_BOTH = "AMBOS";
    public static final String JSON_FIELD_TUTORIAL_ASSISTANCE_MOTHER = "MADRE";
    public static final String JSON_FIELD_TUTORIAL_ASSISTANCE_FATHER = "PADRE";
    public static final String JSON_FIELD_TUTORIAL_ASSISTANCE_OTHERS = "OTROS";

    // VO FIELDS
    private Long idTutorial;
    private String state;
    private Long idEmployed;
    /**
     * The date and time fields are epoch milliseconds, because the string getters pass them
     * straight to new Date(long).
     */
    private Long date;
    private Long timeInitial;
    private Long timeFinal;
    private String theme;
    private String objective;
    private String notes;
    private String conclusion;
    private Long idStudent;
    private String familyCode;
    /**
     * This Boolean has three states, since null survives JSON and parcel round trips as distinct
     * from false.
     */
    private Boolean isTutorialsStudent;
    private String assistance;


    // CONSTRUCTORS
    public TutorialsVo() {
        // Every field starts as null, so a key that fromJson finds missing or null simply leaves
        // its field unset.
        idTutorial = null;
        state = null;
        idEmployed = null;
        date = null;
        timeInitial = null;
        timeFinal = null;
        theme = null;
        objective = null;
        notes = null;
        conclusion = null;
        idStudent = null;
        familyCode = null;
        isTutorialsStudent = null;
        assistance = null;
    }

    /**
     * The arguments follow the field order, which differs from the parcel order. Callers pass null
     * for any value that is unknown.
     */
    public TutorialsVo(Long idTutorial, String state, Long idEmployed, Long date, Long timeInitial, Long timeFinal, String theme, String objective, String notes, String conclusion, Long idStudent, String familyCode, Boolean isTutorialsStudent, String assistance) {
        this.idTutorial = idTutorial;
        this.state = state;
        this.idEmployed = idEmployed;
        this.date = date;
        this.timeInitial = timeInitial;
        this.timeFinal = timeFinal;
        this.theme = theme;
        this.objective = objective;
        this.notes = notes;
        this.conclusion = conclusion;
        this.idStudent = idStudent;
        this.familyCode = familyCode;
        this.isTutorialsStudent = isTutorialsStudent;
        this.assistance = assistance;
    }

    // JSON STATIC METHODS
    public static TutorialsVo fromJson(JSONObject jsonObject) {
        // A null or empty object gives null rather than an empty instance.
        if (jsonObject != null && jsonObject.length() > 0)
            try {
                TutorialsVo obj = new TutorialsVo();
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case gives a null field.
                obj.setIdTutorial(jsonObject.isNull(JSON_FIELD_TUTORIAL_ID) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_ID));
                obj.setState(jsonObject.isNull(JSON_FIELD_TUTORIAL_STATE) ? null : jsonObject.getString(JSON_FIELD_TUTORIAL_STATE));
                obj.setIdEmployed(jsonObject.isNull(JSON_FIELD_TUTORIAL_ID_EMPLOYED) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_ID_EMPLOYED));
                obj.setDate(jsonObject.isNull(JSON_FIELD_TUTORIAL_DATE) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_DATE));
                obj.setTimeInitial(jsonObject.isNull(JSON_FIELD_TUTORIAL_TIME_INITIAL) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_TIME_INITIAL));
                obj.setTimeFinal(jsonObject.isNull(JSON_FIELD_TUTORIAL_TIME_FINAL) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_TIME_FINAL));
                obj.setTheme(jsonObject.isNull(JSON_FIELD_TUTORIAL_THEME) ? null : jsonObject.getString(JSON_FIELD_TUTORIAL_THEME));
                obj.setObjective(jsonObject.isNull(JSON_FIELD_TUTORIAL_OBJECTIVES) ? null : jsonObject.getString(JSON_FIELD_TUTORIAL_OBJECTIVES));
                obj.setNotes(jsonObject.isNull(JSON_FIELD_TUTORIAL_NOTES) ? null : jsonObject.getString(JSON_FIELD_TUTORIAL_NOTES));
                obj.setConclusion(jsonObject.isNull(JSON_FIELD_TUTORIAL_CONCLUSION) ? null : jsonObject.getString(JSON_FIELD_TUTORIAL_CONCLUSION));
                obj.setIdStudent(jsonObject.isNull(JSON_FIELD_TUTORIAL_ID_STUDENT) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_ID_STUDENT));
                obj.setFamilyCode(jsonObject.isNull(JSON_FIELD_TUTORIAL_FAMILY_CODE) ? null : jsonObject.getString(JSON_FIELD_TUTORIAL_FAMILY_CODE));
                // getBoolean fails if the value is neither a boolean nor a "true"/"false" string.
                // The whole object is then dropped.
                obj.setIsTutorialsStudent(jsonObject.isNull(JSON_FIELD_TUTORIAL_IS_TUTORIAL_STUDENT) ? null : jsonObject.getBoolean(JSON_FIELD_TUTORIAL_IS_TUTORIAL_STUDENT));
                obj.setAssistance(jsonObject.isNull(JSON_FIELD_TUTORIAL_ASSISTANCE) ? null : jsonObject.getString(JSON_FIELD_TUTORIAL_ASSISTANCE));

                return obj;
            } catch (JSONException e) {
                // Any type mismatch on any key discards the partly filled object, and the method
                // returns null.
                e.printStackTrace();
            }
        return null;
    }

    public static List<TutorialsVo> fromJson(JSONArray jsonArray) {
        // A null or empty array yields this empty list, not null.
        List<TutorialsVo> arrayObjsVo = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0)
            try {
                // An element that is an empty object comes back from fromJson as null, and the
                // list stores that null entry.
                for(int i = 0; i < jsonArray.length(); i++)
                    arrayObjsVo.add(fromJson(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
                // If any element is not a JSON object, the method returns null for the whole list,
                // including entries already parsed.
                arrayObjsVo = null;
            }
        return arrayObjsVo;
    }

    public static JSONArray toJsonArray(List<TutorialsVo> tutorialsVoList) {
        // A null or empty input list gives an empty JSONArray.
        JSONArray jsonArray = new JSONArray();
        if (tutorialsVoList != null && tutorialsVoList.size() > 0) {
            for (TutorialsVo tDocVo : tutorialsVoList)
                try {
                    // toJSON catches its own JSONException and returns null, so this catch
                    // normally never runs.
                    jsonArray.put(tDocVo.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return jsonArray;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        try {
            // Null fields are written as JSONObject.NULL so that every key is always present. On
            // reading back, isNull turns each one into null again.
            jsonObj.put(JSON_FIELD_TUTORIAL_ID, this.idTutorial == null ? JSONObject.NULL : this.idTutorial);
            jsonObj.put(JSON_FIELD_TUTORIAL_STATE, this.state == null ? JSONObject.NULL : this.state);
            jsonObj.put(JSON_FIELD_TUTORIAL_ID_EMPLOYED, this.idEmployed == null ? JSONObject.NULL : this.idEmployed);
            jsonObj.put(JSON_FIELD_TUTORIAL_DATE, this.date == null ? JSONObject.NULL : this.date);
            jsonObj.put(JSON_FIELD_TUTORIAL_TIME_INITIAL, this.timeInitial == null ? JSONObject.NULL : this.timeInitial);
            jsonObj.put(JSON_FIELD_TUTORIAL_TIME_FINAL, this.timeFinal == null ? JSONObject.NULL : this.timeFinal);
            jsonObj.put(JSON_FIELD_TUTORIAL_THEME, this.theme == null ? JSONObject.NULL : this.theme);
            jsonObj.put(JSON_FIELD_TUTORIAL_OBJECTIVES, this.objective == null ? JSONObject.NULL : this.objective);
            jsonObj.put(JSON_FIELD_TUTORIAL_NOTES, this.notes == null ? JSONObject.NULL : this.notes);
            jsonObj.put(JSON_FIELD_TUTORIAL_CONCLUSION, this.conclusion == null ? JSONObject.NULL : this.conclusion);
            jsonObj.put(JSON_FIELD_TUTORIAL_ID_STUDENT, this.idStudent == null ? JSONObject.NULL : this.idStudent);
            jsonObj.put(JSON_FIELD_TUTORIAL_FAMILY_CODE, this.familyCode == null ? JSONObject.NULL : this.familyCode);
            jsonObj.put(JSON_FIELD_TUTORIAL_IS_TUTORIAL_STUDENT, this.isTutorialsStudent == null ? JSONObject.NULL : this.isTutorialsStudent);
            jsonObj.put(JSON_FIELD_TUTORIAL_ASSISTANCE, this.assistance == null ? JSONObject.NULL : this.assistance);
            return jsonObj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * This mirrors toJsonArray but sends each element through the reduced timetable form.
     */
    public static JSONArray toJsonArrayTimetable(List<TutorialsVo> tutorialsVoList) {
        JSONArray jsonArray = new JSONArray();
        if (tutorialsVoList != null && tutorialsVoList.size() > 0) {
            for (TutorialsVo tDocVo : tutorialsVoList)
                try {
                    jsonArray.put(tDocVo.toJSONTimetable());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return jsonArray;
    }

    public JSONObject toJSONTimetable() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        try {
            // Only four keys are written: employee, date, start and end. The id, state, student
            // and text fields are all left out.
            jsonObj.put(JSON_FIELD_TUTORIAL_ID_EMPLOYED, this.idEmployed == null ? JSONObject.NULL : this.idEmployed);
            jsonObj.put(JSON_FIELD_TUTORIAL_DATE, this.date == null ? JSONObject.NULL : this.date);
            jsonObj.put(JSON_FIELD_TUTORIAL_TIME_INITIAL, this.timeInitial == null ? JSONObject.NULL : this.timeInitial);
            jsonObj.put(JSON_FIELD_TUTORIAL_TIME_FINAL, this.timeFinal == null ? JSONObject.NULL : this.timeFinal);

            return jsonObj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // PARCELABLE IMPLEMENTATION
    private TutorialsVo(Parcel parcel) {  // Un constructor espacial que el creador llamara para volvernos a crear el objeto.
        // This delegates to readFromParcel, so the constructor and readFromParcel share one read
        // order.
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // FUNCTIONAL GETTERS & SETTERS BD
    public String getTheme() { return theme; }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getObjective() { return objective; }

    public void setObjective(String objective) {
        this.objective = objective;
    }

    public String getNotes() { return notes; }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Long getIdTutorial() {
        return idTutorial;
    }

    public void setIdTutorial(Long idTutorial) {
        this.idTutorial = idTutorial;
    }

    public Long getIdEmployed() {
        return idEmployed;
    }

    public void setIdEmployed(Long idEmployed) {
        this.idEmployed = idEmployed;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getDateString() {

        if (date != null) {
            // The weekday and month names follow the device's default locale, and 'de' is literal
            // text. A new formatter is built on each call.
            SimpleDateFormat simpleDate = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", Locale.getDefault());
            return simpleDate.format(new Date(date));
        }
        else
            return  "";
    }

    public Long getTimeInitial() {
        return timeInitial;
    }

    public void setTimeInitial(Long timeInitial) {
        this.timeInitial = timeInitial;
    }

    public String getTimeInitialString() {
        if (timeInitial != null) {
            // The time is formatted in 24-hour hours and minutes in the default time zone. For
            // example, a value that falls at 9:05 local time gives "09:05".
            SimpleDateFormat simpleTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return simpleTime.format(new Date(timeInitial));
        }
        else
            return  "";
    }

    public Long getTimeFinal() {
        return timeFinal;
    }

    public void setTimeFinal(Long timeFinal) {
        this.timeFinal = timeFinal;
    }

    public String getTimeFinalString() {
        if (timeFinal != null) {
            SimpleDateFormat simpleTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return simpleTime.format(new Date(timeFinal));
        }
        else
            return  "";
    }

    public String getDateTimeString() {
        // The parts are joined as they are, so if all three fields are null the result is " de  a
        // ".
        return getDateString() + " de " + getTimeInitialString() + " a " + getTimeFinalString();
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Long getIdStudent() {
        return idStudent;
    }

    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public Boolean getIsTutorialsStudent() {
        return isTutorialsStudent;
    }

    public void setIsTutorialsStudent(Boolean isTutorialsStudent) {
        this.isTutorialsStudent = isTutorialsStudent;
    }

    public String getAssistance() {
        return assistance;
    }

    public void setAssistance(String assistance) {
        this.assistance = assistance;
    }

    @Override
    public int compareTo(TutorialsVo another) {
        // Dates are sorted newest first, because another is compared against this. For example, if
        // this has date 200 and another has 100, 100.compareTo(200) is negative, so this sorts
        // first. A null date sorts before any non-null one, and two null dates count as equal.
        if (this.getDate() != null && another.getDate() != null)
            return another.getDate().compareTo(this.getDate());
        else if (this.getDate() == null && another.getDate() == null)
            return 0;
        else if (this.getDate() == null)
            return -1;
        else
            return 1;
    }

    // PARCELABLE METHODS
    @Override
    public void writeToParcel(Parcel out, int flags) { //Empaqueta TODOS los atributos de nuestro objeto.
        // Long.MAX_VALUE stands for null in each nullable Long. readFromParcel turns it back into
        // null, so a real value must stay below Long.MAX_VALUE to survive the trip.
        out.writeLong(idTutorial != null ? idTutorial : Long.MAX_VALUE);
        out.writeString(state);
        out.writeLong(idEmployed != null ? idEmployed : Long.MAX_VALUE);
        out.writeLong(date != null ? date : Long.MAX_VALUE);
        out.writeLong(timeInitial != null ? timeInitial : Long.MAX_VALUE);
        out.writeLong(timeFinal != null ? timeFinal : Long.MAX_VALUE);
        out.writeLong(idStudent != null ? idStudent : Long.MAX_VALUE);
        out.writeString(familyCode);
        out.writeString(theme);
        out.writeString(objective);
        out.writeString(notes);
        out.writeString(conclusion);
        // State is written a second time here, and readFromParcel reads it again at the same
        // position. The two copies have to stay in step.
        out.writeString(state);
        // The Boolean is packed as an int: 1 for true, 0 for false, and Integer.MAX_VALUE for
        // null.
        out.writeInt(isTutorialsStudent != null ? (isTutorialsStudent ? 1 : 0) : Integer.MAX_VALUE);
        out.writeString(assistance);
    }

    private void readFromParcel(Parcel in) { //Regeneramos desde nuestro objeto parcelado. El orden hay que respetarlo.
        // Each read must match writeToParcel exactly in order and type. A single mismatch shifts
        // every later field.
        idTutorial = in.readLong(); idTutorial = idTutorial == Long.MAX_VALUE ? null : idTutorial;
        state = in.readString();
        idEmployed = in.readLong(); idEmployed = idEmployed == Long.MAX_VALUE ? null : idEmployed;
        date = in.readLong(); date = date == Long.MAX_VALUE ? null : date;
        timeInitial = in.readLong(); timeInitial = timeInitial == Long.MAX_VALUE ? null : timeInitial;
        timeFinal = in.readLong(); timeFinal = timeFinal == Long.MAX_VALUE ? null : timeFinal;
        idStudent = in.readLong(); idStudent = idStudent == Long.MAX_VALUE ? null : idStudent;
        familyCode = in.readString();
        theme = in.readString();
        objective = in.readString();
        notes = in.readString();
        conclusion = in.readString();
        state = in.readString();
        // Any int other than the null marker and 1 reads back as false.
        Integer aux = in.readInt(); isTutorialsStudent = (aux == Integer.MAX_VALUE ? null : (aux == 1)); // Integer.MAX_VALUE marks a null Boolean
        assistance = in.readString();
    }

    /**
     * Android uses this static field to rebuild instances from a Parcel and to allocate arrays of
     * them.
     */
    public static final Creator CREATOR = new Creator() {
        public TutorialsVo createFromParcel(Parcel in) {
            return new TutorialsVo(in); //Invocamos al contructor que recibe como parametro un Parcel.
        }

        public TutorialsVo[] newArray(int size) {
            return new TutorialsVo[size];
        }
    };
}
