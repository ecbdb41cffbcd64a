/*
 * Holds one teacher subject with two groups of fields: display fields (year label, course,
 * subject, teacher, note) and fields that map one-to-one to JSON keys, with year shared by both.
 * The static fromJson methods build instances from org.json objects and arrays, and toJSON and
 * toJsonArray go the other way, writing JSONObject.NULL for null fields. Only the JSON-mapped
 * group survives a JSON round trip. Parceling writes all 22 fields in a fixed order that
 * readFromParcel must mirror, and uses MAX_VALUE sentinels for null numbers and booleans.
 * compareTo sorts by year with the newest first, then by course, then by subject.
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

public class SubjectVo implements Comparable<SubjectVo>, Parcelable {

    /**
     * Each key is used both when reading in fromJson and when writing in toJSON, so changing a
     * constant changes both directions of the JSON format at once.
     */
    private static final String JSON_FIELD_SUBJECTS_ID = "idMateriaProfesor";
    private static final String JSON_FIELD_SUBJECTS_ID_CENTER = "idCentro";
    private static final String JSON_FIELD_SUBJECTS_YEAR = "year";
    private static final String JSON_FIELD_SUBJECTS_ID_EMPLOYED = "idEmpleado";
    private static final String JSON_FIELD_SUBJECTS_NATURE = "naturaleza";
    private static final String JSON_FIELD_SUBJECTS_NAME = "nombre";
    private static final String JSON_FIELD_SUBJECTS_OFFICIAL_CODE = "codigoOficial";
    private static final String JSON_FIELD_SUBJECTS_CODE = "codigo";
    private static final String JSON_FIELD_SUBJECTS_MATTER_1 = "mat1";
    private static final String JSON_FIELD_SUBJECTS_MATTER_2 = "mat2";
    private static final String JSON_FIELD_SUBJECTS_MATTER_3 = "mat3";
    private static final String JSON_FIELD_SUBJECTS_REDUCED_STUDY = "estudioReducido";
    private static final String JSON_FIELD_SUBJECTS_REDUCED_COURSE = "cursoReducido";
    private static final String JSON_FIELD_SUBJECTS_NAME_GROUP = "grupoNombre";
    private static final String JSON_FIELD_SUBJECTS_REDUCED_GROUP = "grupoReducido";
    private static final String JSON_FIELD_SUBJECTS_HAS_ACTIVITY_DIARY = "hasKinderClose";
    private static final String JSON_FIELD_SUBJECTS_IS_ENGLISH = "isEnglish";

    /**
     * These display fields have no JSON keys, so they are lost in a JSON round trip, but they are
     * still written to and read from the parcel. They are set only through the six-argument
     * constructor or the setters.
     */
    private String yearLabel = null; //Year
    private String course = null; //Curso
    private String subject = null; //Asignatura
    private String teacher = null; //Profesor
    private Double note = null; //Nota

    /**
     * These fields map to the JSON keys above and are all nullable; after fromJson, null means the
     * key was missing or held JSON null.
     */
    private Long idSubject = null;
    private Long idCenter = null;
    private Integer year = null;
    private Long idEmployed = null;
    private String nature = null;
    private String name = null;
    private String officialCode = null;
    private String code = null;
    private String matter1 = null;
    private String matter2 = null;
    private String matter3 = null;
    private String reducedStudy = null; //Nombre del estudio reducido
    private String reducedCourse = null;
    private String nameGroup = null;
    private String reducedGroup = null;
    private Boolean hasActivityDiary = null;
    private Boolean isEnglish = null;

    public SubjectVo() {
        super();
    }

    /**
     * Builds a display-only instance. Every JSON-mapped field except year stays null, so toJSON on
     * such an object writes NULL for those sixteen keys.
     */
    public SubjectVo(Integer year, String yearLabel, String course, String subject, String teacher,
                     Double note) {
        super();
        this.year = year;
        this.yearLabel = yearLabel;
        this.course = course;
        this.subject = subject;
        this.teacher = teacher;
        this.note = note;
    }

    /**
     * Builds an instance from the JSON-mapped fields; the display fields stay null.
     */
    public SubjectVo(Long idSubject,
                     Long idCenter,
                     Integer year,
                     Long idEmployed,
                     String nature,
                     String name,
                     String officialCode,
                     String code,
                     String matter1,
                     String matter2,
                     String matter3,
                     String reducedStudy,
                     String reducedCourse,
                     String nameGroup,
                     String reducedGroup,
                     Boolean hasActivityDiary,
                     Boolean isEnglish) {
        super();
        this.idSubject = idSubject;
        this.idCenter = idCenter;
        this.year = year;
        this.idEmployed = idEmployed;
        this.nature = nature;
        this.name = name;
        this.officialCode = officialCode;
        this.code = code;
        this.matter1 = matter1;
        this.matter2 = matter2;
        this.matter3 = matter3;
        this.reducedStudy = reducedStudy;
        this.reducedCourse = reducedCourse;
        this.nameGroup = nameGroup;
        this.reducedGroup = reducedGroup;
        this.hasActivityDiary = hasActivityDiary;
        this.isEnglish = isEnglish;
    }

    /**
     * Null input yields an empty list, not null. Each element goes through fromJson(JSONObject),
     * so an empty object {} adds a null entry: [{}, {"year":2023}] gives a list of size 2 whose
     * first item is null. An element that is not an object makes getJSONObject throw.
     */
    public static List<SubjectVo> fromJson(JSONArray jsonList) {
        List<SubjectVo> subjectList = new ArrayList<SubjectVo>();
        if (jsonList != null) {
            try {
                if (jsonList.length() > 0) {
                    for (int i = 0; i < jsonList.length(); i++) {
                        SubjectVo subjectVO = fromJson(jsonList.getJSONObject(i));
                        subjectList.add(subjectVO);
                    }
                }
            } catch (JSONException e) {
                // On any JSONException the items parsed so far are discarded, so the caller gets
                // null rather than a partial list.
                subjectList = null;
                e.printStackTrace();
            }
        }
        return subjectList;
    }

    /**
     * A null or empty list yields an empty JSONArray; the items are put in list order, so the
     * array index matches the list index.
     */
    public static JSONArray toJsonArray(List<SubjectVo> subjectList) {
        JSONArray subjectListJSON = new JSONArray();
        if (subjectList != null && subjectList.size() > 0) {
            for (SubjectVo p : subjectList) {
                try {
                    subjectListJSON.put(p.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return subjectListJSON;
    }

    /**
     * Returns null for a null or empty ({}) object and for any object where a typed getter throws.
     * For example, {"year":"abc"} fails in getInt, and the whole result becomes null instead of a
     * half-filled instance. isNull is true both for a missing key and for a JSON null, so either
     * case leaves that field null.
     */
    public static SubjectVo fromJson(JSONObject subjectJSON) {
        SubjectVo subject = null;
        if (subjectJSON != null && subjectJSON.length() > 0) {
            try {
                subject = new SubjectVo();
                // The display fields have no JSON counterpart, so an instance built here always
                // has them null.
                subject.setYearLabel(null);
                subject.setCourse(null);
                subject.setSubject(null);
                subject.setTeacher(null);
                subject.setNote(null);

                subject.setIdSubject(subjectJSON.isNull(JSON_FIELD_SUBJECTS_ID) ? null : subjectJSON.getLong(JSON_FIELD_SUBJECTS_ID));
                subject.setIdCenter(subjectJSON.isNull(JSON_FIELD_SUBJECTS_ID_CENTER) ? null : subjectJSON.getLong(JSON_FIELD_SUBJECTS_ID_CENTER));
                // year is read as an int, so {"year":2023} gives 2023.
                subject.setYear(subjectJSON.isNull(JSON_FIELD_SUBJECTS_YEAR) ? null : subjectJSON.getInt(JSON_FIELD_SUBJECTS_YEAR));
                subject.setIdEmployed(subjectJSON.isNull(JSON_FIELD_SUBJECTS_ID_EMPLOYED) ? null : subjectJSON.getLong(JSON_FIELD_SUBJECTS_ID_EMPLOYED));
                subject.setNature(subjectJSON.isNull(JSON_FIELD_SUBJECTS_NATURE) ? null : subjectJSON.getString(JSON_FIELD_SUBJECTS_NATURE));
                subject.setName(subjectJSON.isNull(JSON_FIELD_SUBJECTS_NAME) ? null : subjectJSON.getString(JSON_FIELD_SUBJECTS_NAME));
                subject.setOfficialCode(subjectJSON.isNull(JSON_FIELD_SUBJECTS_OFFICIAL_CODE) ? null : subjectJSON.getString(JSON_FIELD_SUBJECTS_OFFICIAL_CODE));
                subject.setCode(subjectJSON.isNull(JSON_FIELD_SUBJECTS_CODE) ? null : subjectJSON.getString(JSON_FIELD_SUBJECTS_CODE));
                subject.setMatter1(subjectJSON.isNull(JSON_FIELD_SUBJECTS_MATTER_1) ? null : subjectJSON.getString(JSON_FIELD_SUBJECTS_MATTER_1));
                subject.setMatter2(subjectJSON.isNull(JSON_FIELD_SUBJECTS_MATTER_2) ? null : subjectJSON.getString(JSON_FIELD_SUBJECTS_MATTER_2));
                subject.setMatter3(subjectJSON.isNull(JSON_FIELD_SUBJECTS_MATTER_3) ? null : subjectJSON.getString(JSON_FIELD_SUBJECTS_MATTER_3));
                subject.setReducedStudy(subjectJSON.isNull(JSON_FIELD_SUBJECTS_REDUCED_STUDY) ? null : subjectJSON.getString(JSON_FIELD_SUBJECTS_REDUCED_STUDY));
                subject.setReducedCourse(subjectJSON.isNull(JSON_FIELD_SUBJECTS_REDUCED_COURSE) ? null : subjectJSON.getString(JSON_FIELD_SUBJECTS_REDUCED_COURSE));
                subject.setNameGroup(subjectJSON.isNull(JSON_FIELD_SUBJECTS_NAME_GROUP) ? null : subjectJSON.getString(JSON_FIELD_SUBJECTS_NAME_GROUP));
                subject.setReducedGroup(subjectJSON.isNull(JSON_FIELD_SUBJECTS_REDUCED_GROUP) ? null : subjectJSON.getString(JSON_FIELD_SUBJECTS_REDUCED_GROUP));
                // getBoolean throws on values it cannot read as a boolean, which sends control to
                // the catch and returns null.
                subject.setHasActivityDiary(subjectJSON.isNull(JSON_FIELD_SUBJECTS_HAS_ACTIVITY_DIARY) ? null : subjectJSON.getBoolean(JSON_FIELD_SUBJECTS_HAS_ACTIVITY_DIARY));
                // The isEnglish key is stored through setEnglish, the setter for the isEnglish
                // field.
                subject.setEnglish(subjectJSON.isNull(JSON_FIELD_SUBJECTS_IS_ENGLISH) ? null : subjectJSON.getBoolean(JSON_FIELD_SUBJECTS_IS_ENGLISH));

            } catch (JSONException e) {
                subject = null;
                e.printStackTrace();
            }
        }
        return subject;
    }

    /**
     * Always writes all seventeen JSON-mapped keys, using JSONObject.NULL in place of Java null so
     * each key is present. fromJson reads NULL back as null, so these fields round-trip. The
     * display fields are not written. If a put throws, the method returns null rather than a
     * partial object.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject subjectJSON = new JSONObject();
        try {
            subjectJSON.put(JSON_FIELD_SUBJECTS_ID, idSubject == null ? JSONObject.NULL : idSubject);
            subjectJSON.put(JSON_FIELD_SUBJECTS_ID_CENTER, idCenter == null ? JSONObject.NULL : idCenter);
            subjectJSON.put(JSON_FIELD_SUBJECTS_YEAR, year == null ? JSONObject.NULL : year);
            subjectJSON.put(JSON_FIELD_SUBJECTS_ID_EMPLOYED, idEmployed == null ? JSONObject.NULL : idEmployed);
            subjectJSON.put(JSON_FIELD_SUBJECTS_NATURE, nature == null ? JSONObject.NULL : nature);
            subjectJSON.put(JSON_FIELD_SUBJECTS_NAME, name == null ? JSONObject.NULL : name);
            subjectJSON.put(JSON_FIELD_SUBJECTS_OFFICIAL_CODE, officialCode == null ? JSONObject.NULL : officialCode);
            subjectJSON.put(JSON_FIELD_SUBJECTS_CODE, code == null ? JSONObject.NULL : code);
            subjectJSON.put(JSON_FIELD_SUBJECTS_MATTER_1, matter1 == null ? JSONObject.NULL : matter1);
            subjectJSON.put(JSON_FIELD_SUBJECTS_MATTER_2, matter2 == null ? JSONObject.NULL : matter2);
            subjectJSON.put(JSON_FIELD_SUBJECTS_MATTER_3, matter3 == null ? JSONObject.NULL : matter3);
            subjectJSON.put(JSON_FIELD_SUBJECTS_REDUCED_STUDY, reducedStudy == null ? JSONObject.NULL : reducedStudy);
            subjectJSON.put(JSON_FIELD_SUBJECTS_REDUCED_COURSE, reducedCourse == null ? JSONObject.NULL : reducedCourse);
            subjectJSON.put(JSON_FIELD_SUBJECTS_NAME_GROUP, nameGroup == null ? JSONObject.NULL : nameGroup);
            subjectJSON.put(JSON_FIELD_SUBJECTS_REDUCED_GROUP, reducedGroup == null ? JSONObject.NULL : reducedGroup);
            subjectJSON.put(JSON_FIELD_SUBJECTS_HAS_ACTIVITY_DIARY, hasActivityDiary == null ? JSONObject.NULL : hasActivityDiary);
            subjectJSON.put(JSON_FIELD_SUBJECTS_IS_ENGLISH, isEnglish == null ? JSONObject.NULL : isEnglish);

        } catch (JSONException e) {
            subjectJSON = null;
            e.printStackTrace();
        }
        return subjectJSON;
    }

    /**
     * Android uses this Creator to rebuild instances from a Parcel; createFromParcel delegates to
     * the private Parcel constructor, and newArray only allocates an empty array of the given
     * size.
     */
    public static final Creator CREATOR = new Creator() {
        public SubjectVo createFromParcel(Parcel in) {
            return new SubjectVo(in);
        }

        public SubjectVo[] newArray(int size) {
            return new SubjectVo[size];
        }
    };


    /**
     * Fills every field from the parcel; this depends on the parcel having been written by
     * writeToParcel in the same field order.
     */
    private SubjectVo(Parcel in) {
        readFromParcel(in);
    }


    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public String getYearLabel() {
        return yearLabel;
    }

    public void setYearLabel(String yearLabel) {
        this.yearLabel = yearLabel;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public Double getNote() {
        return note;
    }

    public void setNote(Double note) {
        this.note = note;
    }

    public Long getIdSubject() {
        return idSubject;
    }

    public void setIdSubject(Long idSubject) {
        this.idSubject = idSubject;
    }

    public Long getIdCenter() {
        return idCenter;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    public Long getIdEmployed() {
        return idEmployed;
    }

    public void setIdEmployed(Long idEmployed) {
        this.idEmployed = idEmployed;
    }

    public String getNature() {
        return nature;
    }


    public void setNature(String nature) {
        this.nature = nature;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOfficialCode() {
        return officialCode;
    }

    public void setOfficialCode(String officialCode) {
        this.officialCode = officialCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMatter1() {
        return matter1;
    }

    public void setMatter1(String matter1) {
        this.matter1 = matter1;
    }

    public String getMatter2() {
        return matter2;
    }

    public void setMatter2(String matter2) {
        this.matter2 = matter2;
    }

    public String getMatter3() {
        return matter3;
    }

    public void setMatter3(String matter3) {
        this.matter3 = matter3;
    }

    public String getReducedStudy() {
        return reducedStudy;
    }

    public void setReducedStudy(String reducedStudy) {
        this.reducedStudy = reducedStudy;
    }

    public String getReducedCourse() {
        return reducedCourse;
    }

    public void setReducedCourse(String reducedCourse) {
        this.reducedCourse = reducedCourse;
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

    public Boolean getHasActivityDiary() {
        return hasActivityDiary;
    }

    public void setHasActivityDiary(Boolean hasActivityDiary) {
        this.hasActivityDiary = hasActivityDiary;
    }

    /**
     * Reads the isEnglish field; it can be null as well as true or false.
     */
    public Boolean getEnglish() {
        return isEnglish;
    }

    /**
     * Writes the isEnglish field, which toJSON stores under the "isEnglish" key.
     */
    public void setEnglish(Boolean english) {
        isEnglish = english;
    }

    /**
     * Prints all 22 fields, display and JSON-mapped, with strings in quotes and nulls shown as
     * null.
     */
    @Override
    public String toString() {
        return "SubjectVo{" +
                "yearLabel='" + yearLabel + '\'' +
                ", course='" + course + '\'' +
                ", subject='" + subject + '\'' +
                ", teacher='" + teacher + '\'' +
                ", note=" + note +
                ", idSubject=" + idSubject +
                ", idCenter=" + idCenter +
                ", year=" + year +
                ", idEmployed=" + idEmployed +
                ", nature='" + nature + '\'' +
                ", name='" + name + '\'' +
                ", officialCode='" + officialCode + '\'' +
                ", code='" + code + '\'' +
                ", matter1='" + matter1 + '\'' +
                ", matter2='" + matter2 + '\'' +
                ", matter3='" + matter3 + '\'' +
                ", reducedStudy='" + reducedStudy + '\'' +
                ", reducedCourse='" + reducedCourse + '\'' +
                ", nameGroup='" + nameGroup + '\'' +
                ", reducedGroup='" + reducedGroup + '\'' +
                ", hasActivityDiary=" + hasActivityDiary +
                ", isEnglish=" + isEnglish +
                '}';
    }

    /**
     * Years are compared in reverse, so 2024 sorts before 2023, and an instance with a year sorts
     * before one without. When the years are equal or both missing, the comparison moves on to
     * course.
     */
    @Override
    public int compareTo(final SubjectVo s) {
        // Newest year first, then course, then subject
        if (this.year != null && s.getYear() != null) {
            if (this.year.compareTo(s.getYear()) != 0)
                return this.year.compareTo(s.getYear()) * -1;
        } else if (this.year != null) return -1;
        else if (s.getYear() != null) return 1;
        // Both courses are decomposed with NFD before a plain char-code comparison, so an accented
        // capital becomes its base letter plus a combining mark. "Álgebra" then sorts after "Arte"
        // but before "Biología"; compared raw, 'Á' would sort after every ASCII letter. The
        // comparison stays case-sensitive, so "arte" sorts after "Zoo". Unlike year, a null course
        // sorts first.
        if (this.course != null && s.getCourse() != null)
            return (Normalizer.normalize(this.course, Normalizer.Form.NFD))
                    .compareTo((Normalizer.normalize(s.getCourse(), Normalizer.Form.NFD)));
        else if (this.course != null) return 1;
        else if (s.getCourse() != null) return -1;

        // Subject uses the same NFD comparison and the same nulls-first rule as course.
        if (this.subject != null && s.getSubject() != null)
            return (Normalizer.normalize(this.subject, Normalizer.Form.NFD))
                    .compareTo((Normalizer.normalize(s.getSubject(), Normalizer.Form.NFD)));
        else if (this.subject != null) return 1;
        else if (s.getSubject() != null) return -1;
        return 0;
    }

    /**
     * Returns 0 because only strings and primitives are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel stores values without names, so the write order here and the read order in
     * readFromParcel must match exactly. Strings are written as-is because writeString carries
     * null itself, and only the numeric and boolean fields need sentinels.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(yearLabel);
        dest.writeString(course);
        dest.writeString(subject);
        dest.writeString(teacher);
        // MAX_VALUE marks a null value
        dest.writeDouble(note != null ? note : Double.MAX_VALUE);
        dest.writeLong(idSubject != null ? idSubject : Long.MAX_VALUE);
        dest.writeLong(idCenter != null ? idCenter : Long.MAX_VALUE);
        // year is written as an int, so a real year of Integer.MAX_VALUE would come back as null.
        dest.writeInt(year != null ? year : Integer.MAX_VALUE);
        dest.writeLong(idEmployed != null ? idEmployed : Long.MAX_VALUE);
        dest.writeString(nature);
        dest.writeString(name);
        dest.writeString(officialCode);
        dest.writeString(code);
        dest.writeString(matter1);
        dest.writeString(matter2);
        dest.writeString(matter3);
        dest.writeString(reducedStudy);
        dest.writeString(reducedCourse);
        dest.writeString(nameGroup);
        dest.writeString(reducedGroup);
        // Each Boolean is written as an int: 1 for true, 0 for false, Integer.MAX_VALUE for null.
        dest.writeInt(hasActivityDiary != null ? (hasActivityDiary ? 1 : 0) : Integer.MAX_VALUE);
        dest.writeInt(isEnglish != null ? (isEnglish ? 1 : 0) : Integer.MAX_VALUE);
    }

    /**
     * Each read consumes the next value in the parcel, so inserting, removing or reordering a
     * field here without the same change in writeToParcel shifts every later field.
     */
    private void readFromParcel(Parcel in) {
        yearLabel = in.readString();
        course = in.readString();
        subject = in.readString();
        teacher = in.readString();
        // The primitive is boxed into note before the sentinel check. Double.equals compares
        // exactly, so only a written Double.MAX_VALUE maps back to null, and any other double,
        // such as 7.5, is kept.
        note = in.readDouble();
        note = note.equals(Double.MAX_VALUE) ? null : note;
        idSubject = in.readLong();
        // The same sentinel rule applies to the Long ids: a stored Long.MAX_VALUE id reads back as
        // null.
        idSubject = idSubject.equals(Long.MAX_VALUE) ? null : idSubject;
        idCenter = in.readLong();
        idCenter = idCenter.equals(Long.MAX_VALUE) ? null : idCenter;
        year = in.readInt();
        year = year.equals(Integer.MAX_VALUE) ? null : year;
        idEmployed = in.readLong();
        idEmployed = idEmployed.equals(Long.MAX_VALUE) ? null : idEmployed;
        nature = in.readString();
        name = in.readString();
        officialCode = in.readString();
        code = in.readString();
        matter1 = in.readString();
        matter2 = in.readString();
        matter3 = in.readString();
        reducedStudy = in.readString();
        reducedCourse = in.readString();
        nameGroup = in.readString();
        reducedGroup = in.readString();
        Integer activityDiary = in.readInt();
        // MAX_VALUE gives null, 1 gives true, and every other int, including 0, gives false.
        hasActivityDiary = activityDiary.equals(Integer.MAX_VALUE) ? null : (activityDiary == 1);
        Integer english = in.readInt();
        // Decoded the same way as hasActivityDiary; this is the last value written, so any extra
        // write added to writeToParcel must also be read after this line.
        isEnglish = english.equals(Integer.MAX_VALUE) ? null : (english == 1);
    }


}
