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

/**
 * Clase ClassroomBookEntryVo
 * Clase que instancia una entrada del libro de aula (anotación de clase o de alumno).
 */
public class ClassroomBookEntryVo implements Parcelable, Comparable<ClassroomBookEntryVo> {

    /**
     * Constantes estáticas que almacenan las referencias a las claves de los objetos JSON.
     */
    private static final String JSON_FIELD_CLASSROOM_BOOK_ID = "idLibroAula";
    private static final String JSON_FIELD_CLASSROOM_BOOK_TITLE = "titulo";
    private static final String JSON_FIELD_CLASSROOM_BOOK_DESCRIPTION = "descripcion";
    private static final String JSON_FIELD_CLASSROOM_BOOK_DATE = "fecha";
    /**
     * Values carried by "tipo": PUBLICA, PRIVADA, SOLO_TUTOR, SOLO_PEC, PARTE_ALUMNO. The type is
     * stored as a plain string and never checked against this list.
     */
    private static final String JSON_FIELD_CLASSROOM_BOOK_TYPE = "tipo";
    /**
     * Values carried by "categoria": COMPORTAMIENTO, MATERIAL, OTRO, or "" when the type is not
     * PARTE_ALUMNO.
     */
    private static final String JSON_FIELD_CLASSROOM_BOOK_CATEGORY = "categoria";
    private static final String JSON_FIELD_CLASSROOM_BOOK_ID_EMPLOYED = "idEmpleado";
    private static final String JSON_FIELD_CLASSROOM_BOOK_EMPLOYED_NAME = "empleadoNombre";
    private static final String JSON_FIELD_CLASSROOM_BOOK_EMPLOYED_SURNAME1 = "empleadoApellido1";
    private static final String JSON_FIELD_CLASSROOM_BOOK_EMPLOYED_SURNAME2 = "empleadoApellido2";
    private static final String JSON_FIELD_CLASSROOM_BOOK_ID_STUDENT = "idAlumno";
    private static final String JSON_FIELD_CLASSROOM_BOOK_STUDENT_NAME = "alumnoNombre";
    private static final String JSON_FIELD_CLASSROOM_BOOK_STUDENT_SURNAME1 = "alumnoApellido1";
    private static final String JSON_FIELD_CLASSROOM_BOOK_STUDENT_SURNAME2 = "alumnoApellido2";
    private static final String JSON_FIELD_CLASSROOM_BOOK_ID_CENTER = "idCentro";
    private static final String JSON_FIELD_CLASSROOM_BOOK_GROUP = "grupo";
    private static final String JSON_FIELD_CLASSROOM_BOOK_NAME_GROUP = "grupoName";
    private static final String JSON_FIELD_CLASSROOM_BOOK_ID_SUBJECT = "idMateriaProfesor";
    private static final String JSON_FIELD_CLASSROOM_BOOK_YEAR = "year";

    /** Valores del objeto. */
    private Long idClassroomBook = null;
    private String title = null;
    private String description = null;
    private Long date = null;
    private String type = null;
    private String category = null;
    private Long idEmployed = null;
    private String nameEmployed = null;
    private String surname1Employed = null;
    private String surname2Employed = null;
    private Long idStudent = null;
    private String nameStudent = null;
    private String surname1Student = null;
    private String surname2Student = null;
    private Long idCenter = null;
    private String groupCode = null;
    private String groupName = null;
    private Long idSubject = null;
    private Integer yearCourse = null;

    /**
     * Constructor. Every field starts as null; a new entry gets its center, group, subject,
     * student and year from the setters before it is shown in the detail pane.
     */
    public ClassroomBookEntryVo() {
    }

    /**
     * Devuelve un objeto ClassroomBookEntryVo
     * Returns null for a null or empty object, or if any present field has the wrong type. isNull
     * is also true for a missing key, so absent fields become null rather than failing.
     *
     * @param json Json a partir del que se creará el objeto.
     * @return Objeto ClassroomBookEntryVo correspondiente al json.
     */
    public static ClassroomBookEntryVo fromJson(JSONObject json) {
        ClassroomBookEntryVo vo = null;

        if ((null != json) && (json.length() > 0)) {
            try {
                vo = new ClassroomBookEntryVo();
                vo.idClassroomBook = json.isNull(JSON_FIELD_CLASSROOM_BOOK_ID) ? null : json.getLong(JSON_FIELD_CLASSROOM_BOOK_ID);
                vo.title = json.isNull(JSON_FIELD_CLASSROOM_BOOK_TITLE) ? null : json.getString(JSON_FIELD_CLASSROOM_BOOK_TITLE);
                vo.description = json.isNull(JSON_FIELD_CLASSROOM_BOOK_DESCRIPTION) ? null : json.getString(JSON_FIELD_CLASSROOM_BOOK_DESCRIPTION);
                vo.date = json.isNull(JSON_FIELD_CLASSROOM_BOOK_DATE) ? null : json.getLong(JSON_FIELD_CLASSROOM_BOOK_DATE);
                vo.type = json.isNull(JSON_FIELD_CLASSROOM_BOOK_TYPE) ? null : json.getString(JSON_FIELD_CLASSROOM_BOOK_TYPE);
                vo.category = json.isNull(JSON_FIELD_CLASSROOM_BOOK_CATEGORY) ? null : json.getString(JSON_FIELD_CLASSROOM_BOOK_CATEGORY);
                vo.idEmployed = json.isNull(JSON_FIELD_CLASSROOM_BOOK_ID_EMPLOYED) ? null : json.getLong(JSON_FIELD_CLASSROOM_BOOK_ID_EMPLOYED);
                vo.nameEmployed = json.isNull(JSON_FIELD_CLASSROOM_BOOK_EMPLOYED_NAME) ? null : json.getString(JSON_FIELD_CLASSROOM_BOOK_EMPLOYED_NAME);
                vo.surname1Employed = json.isNull(JSON_FIELD_CLASSROOM_BOOK_EMPLOYED_SURNAME1) ? null : json.getString(JSON_FIELD_CLASSROOM_BOOK_EMPLOYED_SURNAME1);
                vo.surname2Employed = json.isNull(JSON_FIELD_CLASSROOM_BOOK_EMPLOYED_SURNAME2) ? null : json.getString(JSON_FIELD_CLASSROOM_BOOK_EMPLOYED_SURNAME2);
                vo.idStudent = json.isNull(JSON_FIELD_CLASSROOM_BOOK_ID_STUDENT) ? null : json.getLong(JSON_FIELD_CLASSROOM_BOOK_ID_STUDENT);
                vo.nameStudent = json.isNull(JSON_FIELD_CLASSROOM_BOOK_STUDENT_NAME) ? null : json.getString(JSON_FIELD_CLASSROOM_BOOK_STUDENT_NAME);
                vo.surname1Student = json.isNull(JSON_FIELD_CLASSROOM_BOOK_STUDENT_SURNAME1) ? null : json.getString(JSON_FIELD_CLASSROOM_BOOK_STUDENT_SURNAME1);
                vo.surname2Student = json.isNull(JSON_FIELD_CLASSROOM_BOOK_STUDENT_SURNAME2) ? null : json.getString(JSON_FIELD_CLASSROOM_BOOK_STUDENT_SURNAME2);
                vo.idCenter = json.isNull(JSON_FIELD_CLASSROOM_BOOK_ID_CENTER) ? null : json.getLong(JSON_FIELD_CLASSROOM_BOOK_ID_CENTER);
                vo.groupCode = json.isNull(JSON_FIELD_CLASSROOM_BOOK_GROUP) ? null : json.getString(JSON_FIELD_CLASSROOM_BOOK_GROUP);
                vo.groupName = json.isNull(JSON_FIELD_CLASSROOM_BOOK_NAME_GROUP) ? null : json.getString(JSON_FIELD_CLASSROOM_BOOK_NAME_GROUP);
                vo.idSubject = json.isNull(JSON_FIELD_CLASSROOM_BOOK_ID_SUBJECT) ? null : json.getLong(JSON_FIELD_CLASSROOM_BOOK_ID_SUBJECT);
                vo.yearCourse = json.isNull(JSON_FIELD_CLASSROOM_BOOK_YEAR) ? null : json.getInt(JSON_FIELD_CLASSROOM_BOOK_YEAR);
            } catch (JSONException e) {
                // A single value of the wrong type discards the whole entry.
                vo = null;
                e.printStackTrace();
            }
        }

        return vo;
    }

    /**
     * Devuelve una lista de objetos ClassroomBookEntryVo
     * Never returns null: a null or empty array gives an empty list. Unlike the other Vo lists,
     * elements that are not JSON objects, empty objects and entries that fail to parse are skipped
     * instead of being added as null (or making the whole list null), because the list is sorted
     * with Collections.sort and read with size() straight away. The result is a mutable ArrayList.
     *
     * @param jsonArray Array a partir del que se crearán los objetos.
     * @return Una lista con los objetos ClassroomBookEntryVo que se han podido leer.
     */
    public static List<ClassroomBookEntryVo> fromJson(JSONArray jsonArray) {
        List<ClassroomBookEntryVo> items = new ArrayList<>();

        if (jsonArray != null) {
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                // optJSONObject gives null instead of throwing for a non-object element.
                ClassroomBookEntryVo item = fromJson(jsonArray.optJSONObject(idx));
                if (item != null) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Devuelve un objeto JSONObject que contiene las características del objeto.
     * Every key is always written; null fields are written as JSONObject.NULL, so fromJson reads
     * them back as null. A JSONException from put is caught here and null is returned instead.
     *
     * @return JSONObject con las características del objeto, o null si falla.
     * @throws JSONException
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        try {
            json.put(JSON_FIELD_CLASSROOM_BOOK_ID, this.idClassroomBook == null ? JSONObject.NULL : this.idClassroomBook);
            json.put(JSON_FIELD_CLASSROOM_BOOK_TITLE, this.title == null ? JSONObject.NULL : this.title);
            json.put(JSON_FIELD_CLASSROOM_BOOK_DESCRIPTION, this.description == null ? JSONObject.NULL : this.description);
            json.put(JSON_FIELD_CLASSROOM_BOOK_DATE, this.date == null ? JSONObject.NULL : this.date);
            json.put(JSON_FIELD_CLASSROOM_BOOK_TYPE, this.type == null ? JSONObject.NULL : this.type);
            json.put(JSON_FIELD_CLASSROOM_BOOK_CATEGORY, this.category == null ? JSONObject.NULL : this.category);
            json.put(JSON_FIELD_CLASSROOM_BOOK_ID_EMPLOYED, this.idEmployed == null ? JSONObject.NULL : this.idEmployed);
            json.put(JSON_FIELD_CLASSROOM_BOOK_EMPLOYED_NAME, this.nameEmployed == null ? JSONObject.NULL : this.nameEmployed);
            json.put(JSON_FIELD_CLASSROOM_BOOK_EMPLOYED_SURNAME1, this.surname1Employed == null ? JSONObject.NULL : this.surname1Employed);
            json.put(JSON_FIELD_CLASSROOM_BOOK_EMPLOYED_SURNAME2, this.surname2Employed == null ? JSONObject.NULL : this.surname2Employed);
            json.put(JSON_FIELD_CLASSROOM_BOOK_ID_STUDENT, this.idStudent == null ? JSONObject.NULL : this.idStudent);
            json.put(JSON_FIELD_CLASSROOM_BOOK_STUDENT_NAME, this.nameStudent == null ? JSONObject.NULL : this.nameStudent);
            json.put(JSON_FIELD_CLASSROOM_BOOK_STUDENT_SURNAME1, this.surname1Student == null ? JSONObject.NULL : this.surname1Student);
            json.put(JSON_FIELD_CLASSROOM_BOOK_STUDENT_SURNAME2, this.surname2Student == null ? JSONObject.NULL : this.surname2Student);
            json.put(JSON_FIELD_CLASSROOM_BOOK_ID_CENTER, this.idCenter == null ? JSONObject.NULL : this.idCenter);
            json.put(JSON_FIELD_CLASSROOM_BOOK_GROUP, this.groupCode == null ? JSONObject.NULL : this.groupCode);
            json.put(JSON_FIELD_CLASSROOM_BOOK_NAME_GROUP, this.groupName == null ? JSONObject.NULL : this.groupName);
            json.put(JSON_FIELD_CLASSROOM_BOOK_ID_SUBJECT, this.idSubject == null ? JSONObject.NULL : this.idSubject);
            json.put(JSON_FIELD_CLASSROOM_BOOK_YEAR, this.yearCourse == null ? JSONObject.NULL : this.yearCourse);
        } catch (JSONException e) {
            json = null;
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Compara los campos de contenido de dos entradas, sin tener en cuenta el id.
     * Used to find the server copy of an entry that was just posted and has no id yet. Compares
     * title, description, date, type, category, student, center and group. The author, names and
     * subject are left out because the server fills them in. For the text fields null and "" count
     * as equal, since the app sends "" where the server may answer null.
     *
     * @param other Entrada con la que comparar.
     * @return true si los campos coinciden; false si no, o si other es null.
     */
    public boolean equalsFields(ClassroomBookEntryVo other) {
        if (other == null) {
            return false;
        }
        return sameText(this.title, other.title)
                && sameText(this.description, other.description)
                && sameValue(this.date, other.date)
                && sameText(this.type, other.type)
                && sameText(this.category, other.category)
                && sameValue(this.idStudent, other.idStudent)
                && sameValue(this.idCenter, other.idCenter)
                && sameText(this.groupCode, other.groupCode);
    }

    private static boolean sameText(String a, String b) {
        String x = (a == null) ? "" : a;
        String y = (b == null) ? "" : b;
        return x.equals(y);
    }

    private static boolean sameValue(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Constructor utilizado por el Parcelable.
     */
    private ClassroomBookEntryVo(Parcel in) {
        readFromParcel(in);
    }

    public Long getIdClassroomBook() {
        return idClassroomBook;
    }

    public void setIdClassroomBook(Long idClassroomBook) {
        this.idClassroomBook = idClassroomBook;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    /**
     * date is epoch milliseconds. Returns "" when there is no date. Day and month names follow the
     * device's default locale, while the "de" separators are fixed Spanish.
     */
    public String getDateString() {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", Locale.getDefault());
            return sdf.format(new Date(date));
        } else {
            return "";
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Long getIdEmployed() {
        return idEmployed;
    }

    public String getNameEmployed() {
        return nameEmployed;
    }

    public String getSurname1Employed() {
        return surname1Employed;
    }

    public String getSurname2Employed() {
        return surname2Employed;
    }

    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
    }

    public String getNameStudent() {
        return nameStudent;
    }

    public String getSurname1Student() {
        return surname1Student;
    }

    public String getSurname2Student() {
        return surname2Student;
    }

    public Long getIdCenter() {
        return idCenter;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    /**
     * The reduced group code (for example "1A"), sent under "grupo".
     */
    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIdSubject(Long idSubject) {
        this.idSubject = idSubject;
    }

    public void setYearCourse(Integer yearCourse) {
        this.yearCourse = yearCourse;
    }

    /**
     * Orders by date, newest first. An entry with no date sorts before any dated one. Two undated
     * entries, or a null argument, compare as 0.
     */
    @Override
    public int compareTo(ClassroomBookEntryVo another) {
        int result = 0;
        if (another == null) {
            result = 0;
        } else if (this.date != null && another.date != null) {
            result = another.date.compareTo(this.date);
        } else if (this.date == null && another.date != null) {
            result = -1;
        } else if (this.date != null) {
            result = 1;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format and must match readFromParcel exactly. writeValue
        // carries null numbers through the parcel.
        dest.writeValue(this.idClassroomBook);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeValue(this.date);
        dest.writeString(this.type);
        dest.writeString(this.category);
        dest.writeValue(this.idEmployed);
        dest.writeString(this.nameEmployed);
        dest.writeString(this.surname1Employed);
        dest.writeString(this.surname2Employed);
        dest.writeValue(this.idStudent);
        dest.writeString(this.nameStudent);
        dest.writeString(this.surname1Student);
        dest.writeString(this.surname2Student);
        dest.writeValue(this.idCenter);
        dest.writeString(this.groupCode);
        dest.writeString(this.groupName);
        dest.writeValue(this.idSubject);
        dest.writeValue(this.yearCourse);
    }

    /**
     * Reads back in the same order writeToParcel wrote.
     */
    private void readFromParcel(Parcel in) {
        this.idClassroomBook = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.description = in.readString();
        this.date = (Long) in.readValue(Long.class.getClassLoader());
        this.type = in.readString();
        this.category = in.readString();
        this.idEmployed = (Long) in.readValue(Long.class.getClassLoader());
        this.nameEmployed = in.readString();
        this.surname1Employed = in.readString();
        this.surname2Employed = in.readString();
        this.idStudent = (Long) in.readValue(Long.class.getClassLoader());
        this.nameStudent = in.readString();
        this.surname1Student = in.readString();
        this.surname2Student = in.readString();
        this.idCenter = (Long) in.readValue(Long.class.getClassLoader());
        this.groupCode = in.readString();
        this.groupName = in.readString();
        this.idSubject = (Long) in.readValue(Long.class.getClassLoader());
        this.yearCourse = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<ClassroomBookEntryVo> CREATOR = new Parcelable.Creator<ClassroomBookEntryVo>() {
        @Override
        public ClassroomBookEntryVo createFromParcel(Parcel source) {
            return new ClassroomBookEntryVo(source);
        }

        @Override
        public ClassroomBookEntryVo[] newArray(int size) {
            return new ClassroomBookEntryVo[size];
        }
    };
}
