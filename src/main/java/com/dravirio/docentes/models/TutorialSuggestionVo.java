/*
 * Holds one tutoring session (date, start and end times as epoch milliseconds, a list of
 * SuggestionsVo, employee and student ids, a family code and a flag) and moves it between org.json
 * objects, Android Parcels and display strings. fromJson and toJSON share the key constants, so a
 * record written by toJSON reads back with the same values, each null field round-tripping as JSON
 * null. Parcelling writes nullable numbers as sentinel values and reads them back in the same
 * fixed order. compareTo orders records by date, newest first.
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

public class TutorialSuggestionVo implements Parcelable, Comparable<TutorialSuggestionVo> {
    /**
     * Key names shared by fromJson, toJSON and toJSONTimetable; changing one breaks reading back
     * what was written.
     */
    private static final String JSON_FIELD_TUTORIAL_DATE = "fxTutoria";
    private static final String JSON_FIELD_TUTORIAL_TIME_INITIAL = "fxTutoriaInicio";
    private static final String JSON_FIELD_TUTORIAL_TIME_FINAL = "fxTutoriaFin";
    private static final String JSON_FIELD_TUTORIAL_SUGGESTIONS = "temasTratados";
    private static final String JSON_FIELD_TUTORIAL_ID_EMPLOYED = "idEmpleado";
    private static final String JSON_FIELD_TUTORIAL_ID_STUDENT = "idAlumno";
    private static final String JSON_FIELD_TUTORIAL_FAMILY_CODE = "codigoFamilia";
    private static final String JSON_FIELD_TUTORIAL_IS_TUTORIAL_STUDENT = "esTutoriaAlumno";

    /**
     * Every field may be null, meaning absent: fromJson sets null for a missing or JSON-null key,
     * and toJSON writes JSONObject.NULL for it.
     */
    private Long date = null;
    private Long timeInitial = null;
    private Long timeFinal = null;
    private List<SuggestionsVo> suggestionsList = null;
    private Long idEmployed = null;
    private Long idStudent = null;
    private String familyCode = null;
    private Boolean isTutorialsStudent = null;

    public TutorialSuggestionVo() {
    }

    public TutorialSuggestionVo(Long date, Long timeInitial, Long timeFinal, List<SuggestionsVo> suggestionsList, Long idEmployed, Long idStudent, String familyCode, Boolean isTutorialsStudent) {
        this.date = date;
        this.timeInitial = timeInitial;
        this.timeFinal = timeFinal;
        this.suggestionsList = suggestionsList;
        this.idEmployed = idEmployed;
        this.idStudent = idStudent;
        this.familyCode = familyCode;
        this.isTutorialsStudent = isTutorialsStudent;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    /**
     * Formats the date in the device's default locale and time zone as weekday, day, month and
     * year joined by the literal word "de". Returns an empty string when no date is set.
     */
    public String getDateString() {
        String date = "";
        if (this.date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", Locale.getDefault());
            date = sdf.format(new Date(this.date));
        }
        return date;
    }

    public Long getTimeInitial() {
        return timeInitial;
    }

    public void setTimeInitial(Long timeInitial) {
        this.timeInitial = timeInitial;
    }

    /**
     * Gives the start time as 24-hour HH:mm in the default time zone, or an empty string when
     * unset; only the time of day is kept.
     */
    public String getTimeInitialString() {
        String timeInitial = "";
        if (this.timeInitial != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timeInitial = sdf.format(new Date(this.timeInitial));
        }
        return timeInitial;
    }

    public Long getTimeFinal() {
        return timeFinal;
    }

    public void setTimeFinal(Long timeFinal) {
        this.timeFinal = timeFinal;
    }

    public String getTimeFinalString() {
        String timeFinal = "";
        if (this.timeFinal != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timeFinal = sdf.format(new Date(this.timeFinal));
        }
        return timeFinal;
    }

    /**
     * Joins the three formatted parts with fixed words; an unset part leaves an empty slot while
     * the joining words stay.
     */
    public String getDateTimeString() {
        return getDateString() + " de " + getTimeInitialString() + " a " + getTimeFinalString();
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this record.
     */
    public List<SuggestionsVo> getTheme() {
        return suggestionsList;
    }

    public void setTheme(List<SuggestionsVo> suggestionsList) {
        this.suggestionsList = suggestionsList;
    }

    public Long getIdEmployed() {
        return idEmployed;
    }

    public void setIdEmployed(Long idEmployed) {
        this.idEmployed = idEmployed;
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

    public Boolean getIsTutorialsStudent() {
        return isTutorialsStudent;
    }

    public void setIsTutorialsStudent(Boolean isTutorialsStudent) {
        this.isTutorialsStudent = isTutorialsStudent;
    }

    /**
     * Returns null for a null or empty object. isNull is true both for a missing key and for JSON
     * null, so either case leaves that field null. A present value of the wrong type makes a
     * getter throw, and the whole record becomes null rather than half-filled.
     */
    public static TutorialSuggestionVo fromJson(JSONObject jsonObject) {
        TutorialSuggestionVo tutorialSuggestionVo = null;
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                tutorialSuggestionVo = new TutorialSuggestionVo();
                tutorialSuggestionVo.setDate(jsonObject.isNull(JSON_FIELD_TUTORIAL_DATE) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_DATE));
                tutorialSuggestionVo.setTimeInitial(jsonObject.isNull(JSON_FIELD_TUTORIAL_TIME_INITIAL) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_TIME_INITIAL));
                tutorialSuggestionVo.setTimeFinal(jsonObject.isNull(JSON_FIELD_TUTORIAL_TIME_FINAL) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_TIME_FINAL));
                tutorialSuggestionVo.setTheme(jsonObject.isNull(JSON_FIELD_TUTORIAL_SUGGESTIONS) ? null : SuggestionsVo.fromJson(jsonObject.getJSONArray(JSON_FIELD_TUTORIAL_SUGGESTIONS)));
                tutorialSuggestionVo.setIdEmployed(jsonObject.isNull(JSON_FIELD_TUTORIAL_ID_EMPLOYED) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_ID_EMPLOYED));
                tutorialSuggestionVo.setIdStudent(jsonObject.isNull(JSON_FIELD_TUTORIAL_ID_STUDENT) ? null : jsonObject.getLong(JSON_FIELD_TUTORIAL_ID_STUDENT));
                tutorialSuggestionVo.setFamilyCode(jsonObject.isNull(JSON_FIELD_TUTORIAL_FAMILY_CODE) ? null : jsonObject.getString(JSON_FIELD_TUTORIAL_FAMILY_CODE));
                tutorialSuggestionVo.setIsTutorialsStudent(jsonObject.isNull(JSON_FIELD_TUTORIAL_IS_TUTORIAL_STUDENT) ? null : jsonObject.getBoolean(JSON_FIELD_TUTORIAL_IS_TUTORIAL_STUDENT));
            } catch (JSONException e) {
                e.printStackTrace();
                tutorialSuggestionVo = null;
            }
        }
        return tutorialSuggestionVo;
    }

    /**
     * A null array gives an empty list. An element that is an empty object adds a null entry. An
     * element that is not an object throws, and the whole result becomes null, discarding entries
     * already parsed.
     */
    public static List<TutorialSuggestionVo> fromJson(JSONArray jsonArray) {
        List<TutorialSuggestionVo> list = new ArrayList<>();
        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(TutorialSuggestionVo.fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }

    /**
     * Converts each record with toJSON; a record whose conversion throws is skipped, so the array
     * can be shorter than the list.
     */
    public static JSONArray toJsonArray(List<TutorialSuggestionVo> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null && list.size() > 0) {
            for (TutorialSuggestionVo tutorialSuggestionVo : list) {
                try {
                    jsonArray.put(tutorialSuggestionVo.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Writes every key even when its field is null, using JSONObject.NULL, so fromJson sees each
     * one as null and restores null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(JSON_FIELD_TUTORIAL_DATE, date != null ? date : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_TUTORIAL_TIME_INITIAL, timeInitial != null ? timeInitial : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_TUTORIAL_TIME_FINAL, timeFinal != null ? timeFinal : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_TUTORIAL_SUGGESTIONS, suggestionsList != null ? SuggestionsVo.toJsonArray(suggestionsList) : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_TUTORIAL_ID_EMPLOYED, idEmployed != null ? idEmployed : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_TUTORIAL_ID_STUDENT, idStudent != null ? idStudent : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_TUTORIAL_FAMILY_CODE, familyCode != null ? familyCode : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_TUTORIAL_IS_TUTORIAL_STUDENT, isTutorialsStudent != null ? isTutorialsStudent : JSONObject.NULL);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds the array from toJSONTimetable, so only the date and the two times reach the output.
     */
    public static JSONArray toJsonArrayTimetable(List<TutorialSuggestionVo> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null && list.size() > 0) {
            for (TutorialSuggestionVo tutorialSuggestionVo : list) {
                try {
                    jsonArray.put(tutorialSuggestionVo.toJSONTimetable());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Leaves out the suggestions, ids, family code and flag; reading this object back with
     * fromJson sets those fields to null.
     */
    public JSONObject toJSONTimetable() throws JSONException {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(JSON_FIELD_TUTORIAL_DATE, date != null ? date : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_TUTORIAL_TIME_INITIAL, timeInitial != null ? timeInitial : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_TUTORIAL_TIME_FINAL, timeFinal != null ? timeFinal : JSONObject.NULL);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }
        return jsonObject;
    }

    // Parcelling part
    public static final Creator CREATOR = new Creator() {
        // Rebuilds a record through the private Parcel constructor, which reads fields in the
        // order writeToParcel wrote them.
        public TutorialSuggestionVo createFromParcel(Parcel in) {
            return new TutorialSuggestionVo(in);
        }

        public TutorialSuggestionVo[] newArray(int size) {
            return new TutorialSuggestionVo[size];
        }
    };

    private TutorialSuggestionVo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: date, start, end, suggestion list, employee id, student id, family code,
        // flag. A null Long is written as Long.MAX_VALUE, so a real value equal to Long.MAX_VALUE
        // comes back as null.
        dest.writeLong(date != null ? date : Long.MAX_VALUE);
        dest.writeLong(timeInitial != null ? timeInitial : Long.MAX_VALUE);
        dest.writeLong(timeFinal != null ? timeFinal : Long.MAX_VALUE);
        dest.writeTypedList(suggestionsList);
        dest.writeLong(idEmployed != null ? idEmployed : Long.MAX_VALUE);
        dest.writeLong(idStudent != null ? idStudent : Long.MAX_VALUE);
        dest.writeString(familyCode);
        // The flag is written as 1 for true, 0 for false and Integer.MAX_VALUE for null.
        dest.writeInt(isTutorialsStudent != null ? isTutorialsStudent ? 1 : 0 : Integer.MAX_VALUE);
    }

    /**
     * Must read exactly in the write order. Reading a field out of turn shifts every later value.
     */
    private void readFromParcel(Parcel in) {
        date = in.readLong();
        date = date == Long.MAX_VALUE ? null : date;
        timeInitial = in.readLong();
        timeInitial = timeInitial == Long.MAX_VALUE ? null : timeInitial;
        timeFinal = in.readLong();
        timeFinal = timeFinal == Long.MAX_VALUE ? null : timeFinal;
        // writeTypedList marks a null list, and createTypedArrayList turns that mark back into
        // null.
        suggestionsList = in.createTypedArrayList(SuggestionsVo.CREATOR);
        idEmployed = in.readLong();
        idEmployed = idEmployed == Long.MAX_VALUE ? null : idEmployed;
        idStudent = in.readLong();
        idStudent = idStudent == Long.MAX_VALUE ? null : idStudent;
        familyCode = in.readString();
        Integer isTutorialsStudent = in.readInt();
        // Only 1 gives true and Integer.MAX_VALUE gives null; any other integer reads as false.
        this.isTutorialsStudent = isTutorialsStudent != Integer.MAX_VALUE ? (isTutorialsStudent == 1 ? true : false) : null;
    }

    /**
     * Compares the other date to this one, so later dates sort first. For example, a record dated
     * 100 compared with one dated 200 gives 200.compareTo(100) = 1, placing the 200 record first.
     * Records without a date sort ahead of dated ones, and two undated records are equal.
     */
    @Override
    public int compareTo(TutorialSuggestionVo another) {
        if (getDate() != null && another.getDate() != null) {
            return another.getDate().compareTo(getDate());
        } else if (getDate() == null && another.getDate() == null) {
            return 0;
        } else if (getDate() == null) {
            return -1;
        }
        return 1;
    }

}
