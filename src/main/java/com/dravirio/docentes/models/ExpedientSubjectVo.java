/*
 * Holds sixteen nullable fields for one subject entry and converts them between org.json objects
 * and arrays, Android Parcels and a sortable form. fromJson builds instances field by field from a
 * JSONObject or JSONArray, and toJSON and toJsonArray write them back under the same key
 * constants, so each key serves both reading and writing. writeToParcel and readFromParcel must
 * handle the fields in the same order, carrying null numbers and a null Boolean as MAX_VALUE
 * sentinels. compareTo orders entries by year, newest first, and puts entries without a year last.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpedientSubjectVo implements Comparable<ExpedientSubjectVo>, Parcelable {

    /**
     * These keys are used both when parsing in fromJson and when writing in toJSON, so renaming
     * one changes the JSON format in both directions.
     */
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_ID = "idMateriaAlumno";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_ID_CENTER = "idCentro";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_YEAR = "year";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_ID_STUDENT = "idAlumno";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_ID_ENROLLMENT = "idMatricula";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_GUID_MATTER = "guidMateria";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_NAME = "nombre";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_CODE = "codigo";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_ASSIGNATION_TYPE = "tipoAsignacion";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_MATTER_TYPE = "tipoMateria";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_IS_OPTIONAL = "esOptativa";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_GUID_EMPLOYEE_1 = "guidEmpleado1";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_GUID_EMPLOYEE_2 = "guidEmpleado2";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_NOTE = "nota";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_NAME_GROUP = "grupoNombre";
    private static final String JSON_FIELD_EXPEDIENT_SUBJECT_REDUCED_GROUP = "grupoReducido";


    /**
     * Every field is a boxed type so that a missing or JSON null value can be kept as null;
     * fromJson, toJSON and the Parcel methods all rely on that.
     */
    private Long idSubject;
    private Long idCenter;
    private Integer year;
    private Long idStudent;
    private Long idEnrollment;
    private String guidMatter;
    private String name;
    private String code;
    private String assignationType;
    private String matterType;
    private Boolean isOptional;
    private String guidEmployee1;
    private String guidEmployee2;
    private Double note;
    private String nameGroup;
    private String reducedGroup;


    /**
     * Leaves every field null; fromJson starts from this state and fills the fields one at a time.
     */
    public ExpedientSubjectVo() {
        idSubject = null;
        idCenter = null;
        year = null;
        idStudent = null;
        idEnrollment = null;
        guidMatter = null;
        name = null;
        code = null;
        assignationType = null;
        matterType = null;
        isOptional = null;
        guidEmployee1 = null;
        guidEmployee2 = null;
        note = null;
        nameGroup = null;
        reducedGroup = null;
    }


    /**
     * Stores every argument as given, nulls included, with no checks.
     */
    public ExpedientSubjectVo(Long idSubject, Long idCenter, Integer year, Long idStudent, Long idEnrollment,
                              String guidMatter, String name, String code, String assignationType, String matterType, Boolean isOptional,
                              String guidEmployee1, String guidEmployee2, Double note, String nameGroup, String reducedGroup) {
        this.idSubject = idSubject;
        this.idCenter = idCenter;
        this.year = year;
        this.idStudent = idStudent;
        this.idEnrollment = idEnrollment;
        this.guidMatter = guidMatter;
        this.name = name;
        this.code = code;
        this.assignationType = assignationType;
        this.matterType = matterType;
        this.isOptional = isOptional;
        this.guidEmployee1 = guidEmployee1;
        this.guidEmployee2 = guidEmployee2;
        this.note = note;
        this.nameGroup = nameGroup;
        this.reducedGroup = reducedGroup;
    }


    /**
     * Returns null for a null or empty object. isNull is true both for a missing key and for a
     * JSON null, so absent keys become null fields rather than errors. If a present value cannot
     * be converted, for example a non-numeric string under idAlumno, the getter throws and the
     * whole result is discarded rather than returned half filled.
     */
    public static ExpedientSubjectVo fromJson(JSONObject jsonObject) {
        ExpedientSubjectVo expedientSubjectVo = null;

        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                expedientSubjectVo = new ExpedientSubjectVo();

                // Each line below runs the isNull check first and then a typed getter; a key that
                // is present but holds a value of the wrong type makes the getter throw and reach
                // the catch.
                expedientSubjectVo.setIdSubject(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_ID) ? null : Long.valueOf(jsonObject.getLong(JSON_FIELD_EXPEDIENT_SUBJECT_ID)));
                expedientSubjectVo.setIdCenter(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_ID_CENTER) ? null : Long.valueOf(jsonObject.getLong(JSON_FIELD_EXPEDIENT_SUBJECT_ID_CENTER)));
                expedientSubjectVo.setYear(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_YEAR) ? null : Integer.valueOf(jsonObject.getInt(JSON_FIELD_EXPEDIENT_SUBJECT_YEAR)));
                expedientSubjectVo.setIdStudent(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_ID_STUDENT) ? null : Long.valueOf(jsonObject.getLong(JSON_FIELD_EXPEDIENT_SUBJECT_ID_STUDENT)));
                expedientSubjectVo.setIdEnrollment(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_ID_ENROLLMENT) ? null : Long.valueOf(jsonObject.getLong(JSON_FIELD_EXPEDIENT_SUBJECT_ID_ENROLLMENT)));
                expedientSubjectVo.setGuidMatter(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_GUID_MATTER) ? null : jsonObject.getString(JSON_FIELD_EXPEDIENT_SUBJECT_GUID_MATTER));
                expedientSubjectVo.setName(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_NAME) ? null : jsonObject.getString(JSON_FIELD_EXPEDIENT_SUBJECT_NAME));
                expedientSubjectVo.setCode(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_CODE) ? null : jsonObject.getString(JSON_FIELD_EXPEDIENT_SUBJECT_CODE));
                expedientSubjectVo.setAssignationType(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_ASSIGNATION_TYPE) ? null : jsonObject.getString(JSON_FIELD_EXPEDIENT_SUBJECT_ASSIGNATION_TYPE));
                expedientSubjectVo.setMatterType(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_MATTER_TYPE) ? null : jsonObject.getString(JSON_FIELD_EXPEDIENT_SUBJECT_MATTER_TYPE));
                expedientSubjectVo.setIsOptional(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_IS_OPTIONAL) ? null : jsonObject.getBoolean(JSON_FIELD_EXPEDIENT_SUBJECT_IS_OPTIONAL));
                expedientSubjectVo.setGuidEmployee1(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_GUID_EMPLOYEE_1) ? null : jsonObject.getString(JSON_FIELD_EXPEDIENT_SUBJECT_GUID_EMPLOYEE_1));
                expedientSubjectVo.setGuidEmployee2(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_GUID_EMPLOYEE_2) ? null : jsonObject.getString(JSON_FIELD_EXPEDIENT_SUBJECT_GUID_EMPLOYEE_2));
                expedientSubjectVo.setNote(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_NOTE) ? null : Double.valueOf(jsonObject.getDouble(JSON_FIELD_EXPEDIENT_SUBJECT_NOTE)));
                expedientSubjectVo.setNameGroup(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_NAME_GROUP) ? null : jsonObject.getString(JSON_FIELD_EXPEDIENT_SUBJECT_NAME_GROUP));
                expedientSubjectVo.setReducedGroup(jsonObject.isNull(JSON_FIELD_EXPEDIENT_SUBJECT_REDUCED_GROUP) ? null : jsonObject.getString(JSON_FIELD_EXPEDIENT_SUBJECT_REDUCED_GROUP));
            } catch (JSONException e) {
                // Drops the partly built object so that callers see either a fully parsed entry or
                // null.
                expedientSubjectVo = null;
                e.printStackTrace();
            }
        }

        return expedientSubjectVo;
    }


    /**
     * A null array yields an empty list, not null. Each element goes through the single-object
     * fromJson, so an element that is an empty object adds a null entry. An element that is not an
     * object makes getJSONObject throw, and the method then returns null instead of a list.
     */
    public static List<ExpedientSubjectVo> fromJson(JSONArray jsonArray) {
        List<ExpedientSubjectVo> expedientSubjectVos = new ArrayList<>();

        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        expedientSubjectVos.add(ExpedientSubjectVo.fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                // Discards the elements already parsed, so callers must handle null as well as an
                // empty list.
                expedientSubjectVos = null;
                e.printStackTrace();
            }
        }

        return expedientSubjectVos;
    }


    /**
     * Null or empty input gives an empty array. A null element is written as an empty JSONObject,
     * so the array keeps one slot per list entry and positions line up with the list.
     */
    public static JSONArray toJsonArray(List<ExpedientSubjectVo> expedientSubjectVos) {
        JSONArray jsonArray = new JSONArray();

        if (expedientSubjectVos != null && expedientSubjectVos.size() > 0) {
            for (ExpedientSubjectVo expedientSubjectVo : expedientSubjectVos) {
                try {
                    jsonArray.put(expedientSubjectVo != null ? expedientSubjectVo.toJSON() : new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonArray;
    }


    /**
     * Writes all sixteen keys every time and uses JSONObject.NULL for null fields, so each key is
     * present with a JSON null value. fromJson reads such keys back as null, which keeps nulls
     * through a round trip. Returns null if a put fails.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_ID, this.idSubject != null ? this.idSubject : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_ID_CENTER, this.idCenter != null ? this.idCenter : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_YEAR, this.year != null ? this.year : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_ID_STUDENT, this.idStudent != null ? this.idStudent : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_ID_ENROLLMENT, this.idEnrollment != null ? this.idEnrollment : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_GUID_MATTER, this.guidMatter != null ? this.guidMatter : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_NAME, this.name != null ? this.name : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_CODE, this.code != null ? this.code : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_ASSIGNATION_TYPE, this.assignationType != null ? this.assignationType : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_MATTER_TYPE, this.matterType != null ? this.matterType : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_IS_OPTIONAL, this.isOptional != null ? this.isOptional : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_GUID_EMPLOYEE_1, this.guidEmployee1 != null ? this.guidEmployee1 : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_GUID_EMPLOYEE_2, this.guidEmployee2 != null ? this.guidEmployee2 : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_NOTE, this.note != null? this.note : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_NAME_GROUP, this.nameGroup != null ? this.nameGroup : JSONObject.NULL);
            jsonObject.put(JSON_FIELD_EXPEDIENT_SUBJECT_REDUCED_GROUP, this.reducedGroup != null ? this.reducedGroup : JSONObject.NULL);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }

        return jsonObject;
    }


    public Long getIdSubject() {
        return this.idSubject;
    }


    public void setIdSubject(Long idSubject) {
        this.idSubject = idSubject;
    }


    public Long getIdCenter() {
        return this.idCenter;
    }


    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }


    public Integer getYear() {
        return this.year;
    }


    public void setYear(Integer year) {
        this.year = year;
    }


    public Long getIdStudent() {
        return this.idStudent;
    }


    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
    }


    public Long getIdEnrollment() {
        return this.idEnrollment;
    }


    public void setIdEnrollment(Long idEnrollment) {
        this.idEnrollment = idEnrollment;
    }


    public String getGuidMatter() {
        return this.guidMatter;
    }


    public void setGuidMatter(String guidMatter) {
        this.guidMatter = guidMatter;
    }


    public String getName() {
        return this.name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getCode() {
        return this.code;
    }


    public void setCode(String code) {
        this.code = code;
    }


    public String getAssignationType() {
        return this.assignationType;
    }


    public void setAssignationType(String assignationType) {
        this.assignationType = assignationType;
    }


    public String getMatterType() {
        return this.matterType;
    }


    public void setMatterType(String matterType) {
        this.matterType = matterType;
    }


    public Boolean getIsOptional() {
        return this.isOptional;
    }


    public void setIsOptional(Boolean optional) {
        this.isOptional = optional;
    }


    public String getGuidEmployee1() {
        return this.guidEmployee1;
    }


    public void setGuidEmployee1(String guidEmployee1) {
        this.guidEmployee1 = guidEmployee1;
    }


    public String getGuidEmployee2() {
        return this.guidEmployee2;
    }


    public void setGuidEmployee2(String guidEmployee2) {
        this.guidEmployee2 = guidEmployee2;
    }


    public Double getNote() {
        return this.note;
    }


    public void setNote(Double note) {
        this.note = note;
    }


    public String getNameGroup() {
        return this.nameGroup;
    }


    public void setNameGroup(String nameGroup) {
        this.nameGroup = nameGroup;
    }


    public String getReducedGroup() {
        return this.reducedGroup;
    }


    public void setReducedGroup(String reducedGroup) {
        this.reducedGroup = reducedGroup;
    }


    /**
     * Orders by year, descending. For 2020 against 2019, 2020.compareTo(2019) is 1, negated to -1,
     * so the 2020 entry sorts first. An entry with a year sorts before one without (-1), and the
     * reverse gives 1. Equal years, or two missing years, give 0, so a stable sort keeps such
     * entries in their existing order. Only the year is compared, so entries of the same year
     * count as equal even when other fields differ.
     */
    @Override
    public int compareTo(ExpedientSubjectVo o) {
        // Starts at 0 so that every case not matched below reports the two entries as equal.
        int result = 0;
        if (this.year != null && o.getYear() != null) {
            if (!(this.year.compareTo(o.getYear()) == 0)) {
                result = this.year.compareTo(o.getYear()) * -1;
            }
        } else {
            if (this.year != null) {
                result = -1;
            } else if (o.getYear() != null) {
                result = 1;
            }
        }
        return result;
    }


    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The write order here is the read order in readFromParcel. Adding, removing or reordering a
     * field must be done in both methods, or every following field is read from the wrong bytes.
     * Strings go through writeString, which carries null itself, so only the numbers and the
     * Boolean need the sentinel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // MAX_VALUE stands for a null value
        dest.writeLong(this.idSubject != null ? this.idSubject : Long.MAX_VALUE);
        dest.writeLong(this.idCenter != null ? this.idCenter : Long.MAX_VALUE);
        dest.writeInt(this.year != null ? this.year : Integer.MAX_VALUE);
        dest.writeLong(this.idStudent != null ? this.idStudent : Long.MAX_VALUE);
        dest.writeLong(this.idEnrollment != null ? this.idEnrollment : Long.MAX_VALUE);
        dest.writeString(this.guidMatter);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeString(this.assignationType);
        dest.writeString(this.matterType);
        // The Boolean becomes 1 for true, 0 for false and the Integer sentinel for null.
        dest.writeInt(this.isOptional != null ? (this.isOptional ? 1 : 0) : Integer.MAX_VALUE);
        dest.writeString(this.guidEmployee1);
        dest.writeString(this.guidEmployee2);
        dest.writeDouble(this.note != null ? this.note : Double.MAX_VALUE);
        dest.writeString(this.nameGroup);
        dest.writeString(this.reducedGroup);
    }


    /**
     * Called only by CREATOR to rebuild an instance from a Parcel.
     */
    private ExpedientSubjectVo(Parcel in) {
        readFromParcel(in);
    }


    /**
     * The temporaries are boxed so that equals can compare them with the sentinel before choosing
     * between null and the value.
     */
    private void readFromParcel(Parcel in) {

        Long tempLong;
        Integer tempInt;
        Double tempDouble;

        tempLong = in.readLong();
        this.idSubject = tempLong.equals(Long.MAX_VALUE) ? null : tempLong;

        tempLong = in.readLong();
        this.idCenter = tempLong.equals(Long.MAX_VALUE) ? null : tempLong;

        tempInt = in.readInt();
        this.year = tempInt.equals(Integer.MAX_VALUE) ? null : tempInt;

        tempLong = in.readLong();
        this.idStudent = tempLong.equals(Long.MAX_VALUE) ? null : tempLong;

        tempLong = in.readLong();
        this.idEnrollment = tempLong.equals(Long.MAX_VALUE) ? null : tempLong;

        this.guidMatter = in.readString();
        this.name = in.readString();
        this.code = in.readString();
        this.assignationType = in.readString();
        this.matterType = in.readString();

        tempInt = in.readInt();
        // Any stored value other than the sentinel and 1 reads as false, which matches the 0
        // written for false.
        this.isOptional = tempInt.equals(Integer.MAX_VALUE) ? null : tempInt.intValue() == 1;

        this.guidEmployee1 = in.readString();
        this.guidEmployee2 = in.readString();

        tempDouble = in.readDouble();
        // Double.equals compares bit patterns, and the sentinel is written and read unchanged, so
        // it matches exactly.
        this.note = tempDouble.equals(Double.MAX_VALUE) ? null : tempDouble;

        this.nameGroup = in.readString();
        this.reducedGroup = in.readString();
    }


    /**
     * Android uses this to unparcel single instances and to size arrays of them; it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public ExpedientSubjectVo createFromParcel(Parcel in) {
            return new ExpedientSubjectVo(in);
        }


        @Override
        public ExpedientSubjectVo[] newArray(int size) {
            return new ExpedientSubjectVo[size];
        }
    };
}
