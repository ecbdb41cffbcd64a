/*
 * Models one test inside a subject configuration (ids, title, name, order, weight, grade,
 * open/closed state and a millisecond timestamp) and converts it to and from org.json and Android
 * Parcels. fromJson reads server objects or arrays, leaving absent keys null except state, which
 * defaults to the open value; toJSON writes all nine fields back under the same keys, so the two
 * round-trip. writeToParcel and readFromParcel share one field order and use MAX_VALUE sentinels
 * to carry nulls. getDateString formats the timestamp for display.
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

public class TestVo implements Parcelable {

    /**
     * Keys of the server JSON used by both fromJson and toJSON.
     */
    private static final String JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_ID_TEST = "idMateriaSubConf";
    private static final String JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_ID_CONFIGURATION_SUBJECT = "idMateriaConf";
    private static final String JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_TITLE = "titulo";
    private static final String JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_NAME = "nombre";
    private static final String JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_ORDER = "order";
    private static final String JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_WEIGHT = "peso";
    private static final String JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_NOTE = "nota";
    private static final String JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_STATE = "estado";
    /**
     * Public so callers can compare getState() against the open and closed values; fromJson also
     * uses the open value as the default.
     */
    public static final String JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_STATE_VALUE_OPEN = "abierto";
    public static final String JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_STATE_VALUE_CLOSE = "cerrado";
    private static final String JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_DATE = "fxPrueba";

    /**
     * All boxed so null can mean "not provided"; the Parcel code maps each nullable number to a
     * MAX_VALUE sentinel.
     */
    private Long idTest;
    private Long idConfigurationSubject;
    private String title;
    private String name;
    private Integer order;
    private Double weight;
    private Double note;
    private String state;
    private Long date;

    public TestVo() {
        idTest = null;
        idConfigurationSubject = null;
        title = null;
        name = null;
        order = null;
        weight = null;
        note = null;
        state = null;
        date = null;
    }

    public TestVo(Long idTest, Long idConfigurationSubject, String title, String name, Integer order, Double weight, Double note, String state, Long date) {
        this.idTest = idTest;
        this.idConfigurationSubject = idConfigurationSubject;
        this.title = title;
        this.name = name;
        this.order = order;
        this.weight = weight;
        this.note = note;
        this.state = state;
        this.date = date;
    }


    /**
     * CONVERSATION FROM / TO JSON
     **/

    public static TestVo fromJson(JSONObject obj) {
        // Null for a null or empty object, and reset to null if any getter throws JSONException,
        // so a partly filled instance is never returned.
        TestVo suggestions = null;
        if (obj != null && obj.length() > 0) {
            try {
                suggestions = new TestVo();
                suggestions.setIdTest(obj.isNull(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_ID_TEST) ? null : obj.getLong(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_ID_TEST));
                suggestions.setIdConfigurationSubject(obj.isNull(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_ID_CONFIGURATION_SUBJECT) ? null : obj.getLong(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_ID_CONFIGURATION_SUBJECT));
                suggestions.setTitle(obj.isNull(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_TITLE) ? null : obj.getString(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_TITLE));
                suggestions.setName(obj.isNull(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_NAME) ? null : obj.getString(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_NAME));
                suggestions.setOrder(obj.isNull(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_ORDER) ? null : obj.getInt(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_ORDER));
                suggestions.setWeight(obj.isNull(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_WEIGHT) ? null : obj.getDouble(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_WEIGHT));
                suggestions.setNote(obj.isNull(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_NOTE) ? null : obj.getDouble(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_NOTE));
                // A missing or null state becomes "abierto", so a parsed test always has a state
                // even when the server omits it.
                suggestions.setState(obj.isNull(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_STATE) ? JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_STATE_VALUE_OPEN : obj.getString(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_STATE));
                // The date is read as a long and later passed to new Date, which treats it as
                // milliseconds since the epoch.
                suggestions.setDate(obj.isNull(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_DATE) ? null : obj.getLong(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_DATE));
            } catch (JSONException e) {
                suggestions = null;
                e.printStackTrace();
            }
        }
        return suggestions;
    }

    /**
     * Null or empty arrays give an empty list; empty objects become null entries, and a non-object
     * element makes getJSONObject throw so the whole method returns null.
     */
    public static List<TestVo> fromJson(JSONArray jsonArray) {
        List<TestVo> suggestions = new ArrayList<>();
        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject jsonObject_ = jsonArray.getJSONObject(x);
                        suggestions.add(TestVo.fromJson(jsonObject_));
                    }
                }
            } catch (JSONException e) {
                suggestions = null;
                e.printStackTrace();
            }
        }
        return suggestions;
    }

    /**
     * Produces one JSON entry per list element in list order; a null or empty list yields an empty
     * JSONArray.
     */
    public static JSONArray toJsonArray(List<TestVo> suggestions) {
        JSONArray jsonArray = new JSONArray();
        if (suggestions != null && suggestions.size() > 0) {
            for (TestVo testVo : suggestions) {
                try {
                    JSONObject jsonObject = testVo.toJSON();
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Writes every field, using JSONObject.NULL for nulls so the keys stay present; passing the
     * result to fromJson restores each value, except that a null state comes back as "abierto".
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_ID_TEST, idTest == null ? JSONObject.NULL : idTest);
            jsonObject.put(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_ID_CONFIGURATION_SUBJECT, idConfigurationSubject == null ? JSONObject.NULL : idConfigurationSubject);
            jsonObject.put(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_TITLE, title == null ? JSONObject.NULL : title);
            jsonObject.put(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_NAME, name == null ? JSONObject.NULL : name);
            jsonObject.put(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_ORDER, order == null ? JSONObject.NULL : order);
            jsonObject.put(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_WEIGHT, weight == null ? JSONObject.NULL : weight);
            jsonObject.put(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_NOTE, note == null ? JSONObject.NULL : note);
            jsonObject.put(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_STATE, state == null ? JSONObject.NULL : state);
            jsonObject.put(JSON_FIELD_TEST_CONFIGURATION_SUBJECTS_DATE, date == null ? JSONObject.NULL : date);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * PARCEABLE METHODS
     **/
    //parcelable
    public static final Creator CREATOR = new Creator() {
        // Android rebuilds instances through CREATOR, which hands the Parcel to the private
        // constructor.
        @Override
        public TestVo createFromParcel(Parcel source) {
            return new TestVo(source);
        }

        @Override
        public TestVo[] newArray(int size) {
            return new TestVo[size];
        }
    };


    /**
     * All fields are filled by readFromParcel in the order writeToParcel wrote them.
     */
    private TestVo(Parcel source) {
        readFromParcel(source);
    }


    public Long getIdTest() {
        return idTest;
    }

    public void setIdTest(Long idTest) {
        this.idTest = idTest;
    }

    public Long getIdConfigurationSubject() {
        return idConfigurationSubject;
    }

    public void setIdConfigurationSubject(Long idConfigurationSubject) {
        this.idConfigurationSubject = idConfigurationSubject;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getNote() {
        return note;
    }

    public void setNote(Double note) {
        this.note = note;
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

    /**
     * Returns an empty string when no date is set, so callers can display the result without a
     * null check.
     */
    public String getDateString() {
        if (date != null) {
            // Full weekday name, two-digit day, literal "de", full month name, literal "de" and
            // four-digit year, with names in the device's default locale; a new formatter is built
            // per call.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", Locale.getDefault());
            return sdf.format(new Date(date));
        } else {
            return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is id, configuration id, title, name, order, weight, note, state, date; readFromParcel
     * must read the same sequence, or every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Long.MAX_VALUE marks a null id or date, so real values equal to it would be read back as
        // null.
        dest.writeLong(idTest != null ? idTest : Long.MAX_VALUE);
        dest.writeLong(idConfigurationSubject != null ? idConfigurationSubject : Long.MAX_VALUE);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeInt(order != null ? order : Integer.MAX_VALUE);
        // Double.MAX_VALUE stands for a null weight or note; any other double, including 0.0 or
        // NaN, is kept as is.
        dest.writeDouble(weight != null ? weight : Double.MAX_VALUE);
        dest.writeDouble(note != null ? note : Double.MAX_VALUE);
        dest.writeString(state);
        dest.writeLong(date != null ? date : Long.MAX_VALUE);
    }

    /**
     * Each primitive read is boxed and then compared with equals against its sentinel; readLong,
     * readInt and readDouble never return null, so equals is always safe here.
     */
    private void readFromParcel(Parcel source) {
        idTest = source.readLong();
        idTest = idTest.equals(Long.MAX_VALUE) ? null : idTest;
        idConfigurationSubject = source.readLong();
        idConfigurationSubject = idConfigurationSubject.equals(Long.MAX_VALUE) ? null : idConfigurationSubject;
        title = source.readString();
        name = source.readString();
        order = source.readInt();
        // Integer.MAX_VALUE restores a null order; for example a written order of 3 reads back as
        // 3.
        order = order.equals(Integer.MAX_VALUE) ? null : order;
        weight = source.readDouble();
        weight = weight.equals(Double.MAX_VALUE) ? null : weight;
        note = source.readDouble();
        note = note.equals(Double.MAX_VALUE) ? null : note;
        state = source.readString();
        date = source.readLong();
        date = date.equals(Long.MAX_VALUE) ? null : date;
    }
}
