/*
 * Carries a student's id, name parts, full name, file number and level code, and converts them to
 * and from JSON and a Parcel. It also defines a natural ordering for sorting by surnames and name.
 * fromJson and toJSON share the same seven keys, and the Parcel constructor reads fields in the
 * order writeToParcel writes them. The array helpers call the single-object methods on each
 * element, so the key mapping lives in one place.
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

public class StudentIncidentVo implements Comparable<StudentIncidentVo>, Parcelable {

    /**
     * JSON keys shared by fromJson and toJSON; renaming one affects both directions.
     */
    private static final String JSON_FIELD_STUDENT_ID_STUDENT = "idAlumno";
    private static final String JSON_FIELD_STUDENT_NAME = "nombre";
    private static final String JSON_FIELD_STUDENT_SURNAME_1 = "apellido1";
    private static final String JSON_FIELD_STUDENT_SURNAME_2 = "apellido2";
    private static final String JSON_FIELD_STUDENT_FULL_NAME = "fullname";
    private static final String JSON_FIELD_STUDENT_FILE_NUMBER = "nroExpediente";
    private static final String JSON_FIELD_STUDENT_LEVEL_CODE = "estudioCode";

    /**
     * Boxed so that an absent id stays null through JSON and through the Parcel.
     */
    private Long idStudent;
    private String name;
    private String surname1;
    private String surname2;
    private String fullName;
    private String fileNumber;
    private String levelCode;

    /**
     * Every field starts null until a setter or fromJson fills it.
     */
    public StudentIncidentVo() {
        idStudent = null;
        name = null;
        surname1 = null;
        surname2 = null;
        fullName = null;
        fileNumber = null;
        levelCode = null;
    }

    public StudentIncidentVo(Long idStudent, String name, String surname1, String surname2, String fullName,
                             String fileNumber, String levelCode, String levelCode2, String classCode, String className,
                             String degreeCode, String degreeName, String studyCode, String studyName) {
        this.idStudent = idStudent;
        this.name = name;
        this.surname1 = surname1;
        this.surname2 = surname2;
        this.fullName = fullName;
        this.fileNumber = fileNumber;
        this.levelCode = levelCode;
    }

    /**
     * Returns null for a null or empty object, and also when a present value has the wrong type.
     * For example, an idAlumno of "x" makes getLong throw, and the whole item is dropped. A
     * missing key and a JSON null both give a null field.
     */
    public static StudentIncidentVo fromJson(JSONObject json) {
        StudentIncidentVo item = null;

        try {
            if (json != null && json.length() > 0) {
                item = new StudentIncidentVo();
                item.setIdStudent(json.isNull(JSON_FIELD_STUDENT_ID_STUDENT) ? null : json.getLong(JSON_FIELD_STUDENT_ID_STUDENT));
                item.setName(json.isNull(JSON_FIELD_STUDENT_NAME) ? null : json.getString(JSON_FIELD_STUDENT_NAME));
                item.setSurname1(json.isNull(JSON_FIELD_STUDENT_SURNAME_1) ? null : json.getString(JSON_FIELD_STUDENT_SURNAME_1));
                item.setSurname2(json.isNull(JSON_FIELD_STUDENT_SURNAME_2) ? null : json.getString(JSON_FIELD_STUDENT_SURNAME_2));
                item.setFullName(json.isNull(JSON_FIELD_STUDENT_FULL_NAME) ? null : json.getString(JSON_FIELD_STUDENT_FULL_NAME));
                item.setFileNumber(json.isNull(JSON_FIELD_STUDENT_FILE_NUMBER) ? null : json.getString(JSON_FIELD_STUDENT_FILE_NUMBER));
                item.setLevelCode(json.isNull(JSON_FIELD_STUDENT_LEVEL_CODE) ? null : json.getString(JSON_FIELD_STUDENT_LEVEL_CODE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }

        return item;
    }

    /**
     * A null or empty array gives an empty list. An element that is not an object makes
     * getJSONObject throw, and then the result becomes null instead of a partial list. An empty
     * element object adds a null entry.
     */
    public static List<StudentIncidentVo> fromJson(JSONArray jsonArray) {
        List<StudentIncidentVo> result = new ArrayList<>();

        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(StudentIncidentVo.fromJson(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Returns an empty array for a null or empty list; otherwise each element's toJSON output is
     * appended in list order.
     */
    public static JSONArray toJsonArray(List<StudentIncidentVo> list) {
        JSONArray arrayJson = new JSONArray();

        JSONObject json = null;
        if (list != null && list.size() > 0) {
            for (StudentIncidentVo item : list) {
                try {
                    json = item.toJSON();
                    arrayJson.put(json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return arrayJson;
    }

    /**
     * Puts every key on each call. A null field is written as JSONObject.NULL so that the key
     * stays present, and idStudent goes out as a number to match getLong in fromJson.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_FIELD_STUDENT_ID_STUDENT, idStudent == null ? JSONObject.NULL : idStudent);
            json.put(JSON_FIELD_STUDENT_NAME, name == null ? JSONObject.NULL : name);
            json.put(JSON_FIELD_STUDENT_SURNAME_1, surname1 == null ? JSONObject.NULL : surname1);
            json.put(JSON_FIELD_STUDENT_SURNAME_2, surname2 == null ? JSONObject.NULL : surname2);
            json.put(JSON_FIELD_STUDENT_FULL_NAME, fullName == null ? JSONObject.NULL : fullName);
            json.put(JSON_FIELD_STUDENT_FILE_NUMBER, fileNumber == null ? JSONObject.NULL : fileNumber);
            json.put(JSON_FIELD_STUDENT_LEVEL_CODE, levelCode == null ? JSONObject.NULL : levelCode);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public Long getIdStudent() {
        return idStudent;
    }

    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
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

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    @Override
    public String toString() {
        return "StudentIncidentVo{" +
                "idStudent=" + idStudent +
                ", name='" + name + '\'' +
                ", surname1='" + surname1 + '\'' +
                ", surname2='" + surname2 + '\'' +
                ", fullName='" + fullName + '\'' +
                ", fileNumber='" + fileNumber + '\'' +
                ", levelCode='" + levelCode + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.idStudent);
        dest.writeString(this.name);
        dest.writeString(this.surname1);
        dest.writeString(this.surname2);
        dest.writeString(this.fullName);
        dest.writeString(this.fileNumber);
        dest.writeString(this.levelCode);
    }

    /**
     * Reads fields in writeToParcel's order. The Long cast matches the value written for
     * idStudent, and a written null comes back null.
     */
    protected StudentIncidentVo(Parcel in) {
        this.idStudent = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.surname1 = in.readString();
        this.surname2 = in.readString();
        this.fullName = in.readString();
        this.fileNumber = in.readString();
        this.levelCode = in.readString();
    }

    /**
     * Typed creator that Parcelable needs to rebuild instances and to make arrays of them.
     */
    public static final Parcelable.Creator<StudentIncidentVo> CREATOR = new Parcelable.Creator<StudentIncidentVo>() {
        @Override
        public StudentIncidentVo createFromParcel(Parcel source) {
            return new StudentIncidentVo(source);
        }

        @Override
        public StudentIncidentVo[] newArray(int size) {
            return new StudentIncidentVo[size];
        }
    };

    /**
     * Orders by surname1, then surname2, then name, comparing case-insensitively after NFD
     * decomposition. NFD splits an accented letter into its base letter plus a combining mark. For
     * example, "Álvarez" then starts with 'A' and sorts among other A names instead of after 'Z'.
     * A field is compared only when it is non-null on both objects and the two differ. If
     * no field qualifies, the result is 0.
     */
    @Override
    public int compareTo(StudentIncidentVo o) {
        // Compare "Ruiz"/"Gómez" with "Ruiz"/"Garcia". The first surnames are equal text, so the
        // second surname decides: after NFD both start with G, and "Go" sorts after "Ga", giving a
        // positive result. The equality test is case-sensitive but the comparison is not, so
        // "ruiz" against "Ruiz" returns 0 at this step and the second surname is never consulted.
        // A null argument also returns 0.
        if (surname1 != null && o != null && o.getSurname1() != null && !surname1.contentEquals(o.getSurname1()))
            return Normalizer.normalize(surname1, Normalizer.Form.NFD).compareToIgnoreCase(Normalizer.normalize(o.getSurname1(), Normalizer.Form.NFD));
        else if (surname2 != null && o != null && o.getSurname2() != null && !surname2.contentEquals(o.getSurname2()))
            return Normalizer.normalize(surname2, Normalizer.Form.NFD).compareToIgnoreCase(Normalizer.normalize(o.getSurname2(), Normalizer.Form.NFD));
        else if (name != null && o != null && o.getName() != null && !name.contentEquals(o.getName()))
            return Normalizer.normalize(name, Normalizer.Form.NFD).compareToIgnoreCase(Normalizer.normalize(o.getName(), Normalizer.Form.NFD));
        else return 0;
    }
}
