/*
 * Describes one configured evaluation item: its titles, type, state, weight, marks, start and end
 * times, the id of a related subject record, and a nested list of TestVo entries.
 * fromJson(JSONObject) fills a blank instance through the setters, the array overloads loop over
 * it, and toJSON writes every key back, with null values written as JSON null. The nested list is
 * handed to TestVo's own fromJson, toJsonArray and CREATOR. Nullable numbers go through a Parcel
 * as MAX_VALUE markers, so writeToParcel and readFromParcel must list the fields in the same
 * order.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationSubjectVo implements Parcelable {
    /**
     * JSON keys read by fromJson and written by toJSON; each one names both the incoming and the
     * outgoing field.
     */
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_ID = "idMateriaConf";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_TITLE = "titulo";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_NAME = "nombre";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_REDUCED = "reducido";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_TYPE = "tipo";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_TYPE_VALUE_EVALUATION = "Evaluacion";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_TYPE_VALUE_ORDINARY = "EvaluacionFinal";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_TYPE_VALUE_EXTRAORDINARY = "Extraordinaria";

    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_WEIGHT = "peso";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_STATE = "estado";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_STATE_VALUE_OPEN = "abierto";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_STATE_VALUE_CLOSE = "cerrado";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_NOTE = "nota";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_NOTE_FINAL = "notaFinal";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_DATE_INI = "fxInicio";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_DATE_FIN = "fxFin";
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_ID_SUBJECT = "idMateriaAlumno";

    /**
     * Key of the nested array whose elements are parsed by TestVo.fromJson and written by
     * TestVo.toJsonArray.
     */
    private final static String JSON_FIELD_CONFIGURATION_SUBJECTS_TEST_LIST = "materiaSubConfs";

    private Long idConfigurationSubject;
    private String title;
    private String name;
    private String reducedName;
    private String type;
    private String state;
    /**
     * Weight and both marks are boxed, so an absent JSON value stays null instead of turning into
     * 0.0.
     */
    private Double weight;
    private Double note;
    private Double noteFinal;
    /**
     * Read with getLong, so a JSON number with a fraction is truncated to a whole number.
     */
    private Long dateIni;
    private Long dateFin;
    private Long idSubject;
    /**
     * Set to a non-null list by fromJson and by a Parcel read, but the constructor and setter
     * accept null, which toJSON then writes as JSON null.
     */
    private List<TestVo> testVoList;

    /**
     * Starts with every field null; fromJson relies on this and overwrites each field from the
     * JSON.
     */
    public ConfigurationSubjectVo() {
        this.idConfigurationSubject = null;
        this.title = null;
        this.name = null;
        this.reducedName = null;
        this.type = null;
        this.state = null;
        this.weight = null;
        this.note = null;
        this.noteFinal = null;
        this.dateIni = null;
        this.dateFin = null;
        this.idSubject = null;
        this.testVoList = null;
    }

    public ConfigurationSubjectVo(Long idConfigurationSubject, String title, String name, String reducedName, String type, String state, Double weight, Double note, Double noteFinal, Long dateIni, Long dateFin, Long idSubject, List<TestVo> testVoList) {
        this.idConfigurationSubject = idConfigurationSubject;
        this.title = title;
        this.name = name;
        this.reducedName = reducedName;
        this.type = type;
        this.state = state;
        this.weight = weight;
        this.note = note;
        this.noteFinal = noteFinal;
        this.dateIni = dateIni;
        this.dateFin = dateFin;
        this.idSubject = idSubject;
        this.testVoList = testVoList;
    }

    /**
     * Returns null for a null or empty object, or when any present value fails to convert; no
     * partially filled object is returned. Missing keys and JSON nulls both count as isNull and
     * give null fields.
     */
    public static ConfigurationSubjectVo fromJson(JSONObject jsonObject) {
        ConfigurationSubjectVo item = null;

        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                item = new ConfigurationSubjectVo();

                // Ids and times use getLong and weight and marks use getDouble; org.json also
                // converts numeric strings, so "peso":"2.5" gives 2.5, while "peso":"x" throws and
                // makes the whole item null.
                item.setIdConfigurationSubject(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_ID) ? null : jsonObject.getLong(JSON_FIELD_CONFIGURATION_SUBJECTS_ID));
                item.setTitle(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_TITLE) ? null : jsonObject.getString(JSON_FIELD_CONFIGURATION_SUBJECTS_TITLE));
                item.setName(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_NAME) ? null : jsonObject.getString(JSON_FIELD_CONFIGURATION_SUBJECTS_NAME));
                item.setReducedName(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_REDUCED) ? null : jsonObject.getString(JSON_FIELD_CONFIGURATION_SUBJECTS_REDUCED));
                item.setType(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_TYPE) ? null : jsonObject.getString(JSON_FIELD_CONFIGURATION_SUBJECTS_TYPE));

                item.setWeight(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_WEIGHT) ? null : jsonObject.getDouble(JSON_FIELD_CONFIGURATION_SUBJECTS_WEIGHT));
                item.setNote(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_NOTE) ? null : jsonObject.getDouble(JSON_FIELD_CONFIGURATION_SUBJECTS_NOTE));
                item.setNoteFinal(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_NOTE_FINAL) ? null : jsonObject.getDouble(JSON_FIELD_CONFIGURATION_SUBJECTS_NOTE_FINAL));

                item.setState(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_STATE) ? null : jsonObject.getString(JSON_FIELD_CONFIGURATION_SUBJECTS_STATE));
                item.setDateIni(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_DATE_INI) ? null : jsonObject.getLong(JSON_FIELD_CONFIGURATION_SUBJECTS_DATE_INI));
                item.setDateFin(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_DATE_FIN) ? null : jsonObject.getLong(JSON_FIELD_CONFIGURATION_SUBJECTS_DATE_FIN));
                item.setIdSubject(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_ID_SUBJECT) ? null : jsonObject.getLong(JSON_FIELD_CONFIGURATION_SUBJECTS_ID_SUBJECT));

                // A missing or null test array gives an empty list. A value under this key that is
                // not an array makes getJSONArray throw, which turns the whole item into null.
                item.setTestVoList(jsonObject.isNull(JSON_FIELD_CONFIGURATION_SUBJECTS_TEST_LIST) ? new ArrayList<TestVo>() : TestVo.fromJson(jsonObject.getJSONArray(JSON_FIELD_CONFIGURATION_SUBJECTS_TEST_LIST)));

            } catch (JSONException e) {
                item = null;
                e.printStackTrace();
            }
        }

        return item;
    }

    /**
     * A null or empty array gives an empty list. An empty-object element adds a null entry, and a
     * non-object element makes the whole result null.
     */
    public static List<ConfigurationSubjectVo> fromJson(JSONArray jsonArray) {
        List<ConfigurationSubjectVo> items = new ArrayList<>();

        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    items.add(fromJson(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            items = null;
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Items whose toJSON throws are logged and left out; the remaining items keep their order.
     */
    public static JSONArray toJsonArray(List<ConfigurationSubjectVo> items) {
        JSONArray result = new JSONArray();

        if (items != null && items.size() > 0) {
            for (ConfigurationSubjectVo item : items) {
                try {
                    result.put(item.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Writes every key. A null test list is written as JSON null, which fromJson turns into an
     * empty list, so a null list comes back empty after a round trip.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        try {
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_ID, idConfigurationSubject != null ? idConfigurationSubject : JSONObject.NULL);
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_TITLE, title != null ? title : JSONObject.NULL);
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_NAME, name != null ? name : JSONObject.NULL);
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_REDUCED, reducedName != null ? reducedName : JSONObject.NULL);
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_TYPE, type != null ? type : JSONObject.NULL);
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_WEIGHT, weight != null ? weight : JSONObject.NULL);
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_STATE, state != null ? state : JSONObject.NULL);
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_NOTE, note != null ? note : JSONObject.NULL);
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_NOTE_FINAL, noteFinal != null ? noteFinal : JSONObject.NULL);
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_DATE_INI, dateIni != null ? dateIni : JSONObject.NULL);
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_DATE_FIN, dateFin != null ? dateFin : JSONObject.NULL);
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_ID_SUBJECT, idSubject != null ? idSubject : JSONObject.NULL);
            // Nested entries are serialized by TestVo.toJsonArray, so their keys and null handling
            // follow TestVo.
            json.put(JSON_FIELD_CONFIGURATION_SUBJECTS_TEST_LIST, testVoList != null ? TestVo.toJsonArray(testVoList) : JSONObject.NULL);

        } catch (JSONException e) {
            json = null;
            e.printStackTrace();
        }

        return json;
    }

    //
    // Parcelable implementation
    //
    private ConfigurationSubjectVo(Parcel in) {
        // Used only by CREATOR; the whole state comes from readFromParcel in the same order that
        // writeToParcel used.
        readFromParcel(in);
    }

    /**
     * Android uses this to rebuild instances from a Parcel, including the typed lists in other
     * objects that hold ConfigurationSubjectVo entries.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ConfigurationSubjectVo createFromParcel(Parcel source) {
            return new ConfigurationSubjectVo(source);
        }

        @Override
        public ConfigurationSubjectVo[] newArray(int size) {
            return new ConfigurationSubjectVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Fixed order: id, five strings, three doubles, three longs, then the typed list.
        // readFromParcel reads in exactly this order, and any reordering shifts every later value.
        parcel.writeLong(this.idConfigurationSubject != null ? this.idConfigurationSubject : Long.MAX_VALUE);
        parcel.writeString(this.title);
        parcel.writeString(this.name);
        parcel.writeString(this.reducedName);
        parcel.writeString(this.type);
        parcel.writeString(this.state);
        // Double.MAX_VALUE marks a null number; a null weight is written as that value and read
        // back as null.
        parcel.writeDouble(this.weight != null ? this.weight : Double.MAX_VALUE);
        parcel.writeDouble(this.note != null ? this.note : Double.MAX_VALUE);
        parcel.writeDouble(this.noteFinal != null ? this.noteFinal : Double.MAX_VALUE);
        parcel.writeLong(this.dateIni != null ? this.dateIni : Long.MAX_VALUE);
        parcel.writeLong(this.dateFin != null ? this.dateFin : Long.MAX_VALUE);
        parcel.writeLong(this.idSubject != null ? this.idSubject : Long.MAX_VALUE);
        // Each TestVo is written through its own writeToParcel after a length prefix, so
        // TestVo.CREATOR must read back the same layout.
        parcel.writeTypedList(testVoList);
    }

    private void readFromParcel(Parcel in) {
        this.idConfigurationSubject = in.readLong();
        // Undoes the id marker; a real value equal to Long.MAX_VALUE also becomes null.
        this.idConfigurationSubject = this.idConfigurationSubject.equals(Long.MAX_VALUE) ? null : this.idConfigurationSubject;

        this.title = in.readString();
        this.name = in.readString();
        this.reducedName = in.readString();
        this.type = in.readString();
        this.state = in.readString();

        this.weight = in.readDouble();
        // Double.equals compares exact bit patterns, so only the marker itself becomes null; a
        // weight of 0.0 stays 0.0.
        this.weight = this.weight.equals(Double.MAX_VALUE) ? null : this.weight;

        this.note = in.readDouble();
        this.note = this.note.equals(Double.MAX_VALUE) ? null : this.note;

        this.noteFinal = in.readDouble();
        this.noteFinal = this.noteFinal.equals(Double.MAX_VALUE) ? null : this.noteFinal;

        this.dateIni = in.readLong();
        // Same Long.MAX_VALUE rule as the id, for the start time, end time and subject id.
        this.dateIni = this.dateIni.equals(Long.MAX_VALUE) ? null : this.dateIni;

        this.dateFin = in.readLong();
        this.dateFin = this.dateFin.equals(Long.MAX_VALUE) ? null : this.dateFin;

        this.idSubject = in.readLong();
        this.idSubject = this.idSubject.equals(Long.MAX_VALUE) ? null : this.idSubject;

        // readTypedList fills an existing list
        this.testVoList = new ArrayList<>();
        in.readTypedList(testVoList, TestVo.CREATOR);
    }

    //
    // Getters and setters
    //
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

    public String getReducedName() {
        return reducedName;
    }

    public void setReducedName(String reducedName) {
        this.reducedName = reducedName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public Double getNoteFinal() {
        return noteFinal;
    }

    public void setNoteFinal(Double noteFinal) {
        this.noteFinal = noteFinal;
    }

    public Long getDateIni() {
        return dateIni;
    }

    public void setDateIni(Long dateIni) {
        this.dateIni = dateIni;
    }

    public Long getDateFin() {
        return dateFin;
    }

    public void setDateFin(Long dateFin) {
        this.dateFin = dateFin;
    }

    public Long getIdSubject() {
        return idSubject;
    }

    public void setIdSubject(Long idSubject) {
        this.idSubject = idSubject;
    }

    public List<TestVo> getTestVoList() {
        return testVoList;
    }

    public void setTestVoList(List<TestVo> testVoList) {
        this.testVoList = testVoList;
    }
}
