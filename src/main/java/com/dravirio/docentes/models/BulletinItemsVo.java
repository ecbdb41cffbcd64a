package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase BulletinItemsVo
 * Clase que instancia un elemento del boletín de inglés de un alumno: una nota (categoría
 * EVALUATION) o un párrafo de texto marcado o no (categoría TEXT), para una evaluación.
 */
public class BulletinItemsVo implements Parcelable {

    /**
     * Constantes estáticas que almacenan las referencias a las claves de los objetos JSON.
     */
    private static final String JSON_FIELD_BULLETIN_ITEM_ID = "idBoletinIngles";
    private static final String JSON_FIELD_BULLETIN_ITEM_ID_STUDENT = "idAlumno";
    private static final String JSON_FIELD_BULLETIN_ITEM_STUDENT_SEX = "alumnoSexo";
    private static final String JSON_FIELD_BULLETIN_ITEM_STUDENT_NAME = "alumnoNombre";
    private static final String JSON_FIELD_BULLETIN_ITEM_STUDENT_SURNAME1 = "alumnoApellido1";
    private static final String JSON_FIELD_BULLETIN_ITEM_STUDENT_SURNAME2 = "alumnoApellido2";
    private static final String JSON_FIELD_BULLETIN_ITEM_EVALUATION_CODE = "codigoEvaluacion";
    private static final String JSON_FIELD_BULLETIN_ITEM_EVALUATION_NAME = "nombreEvaluacion";
    /**
     * Values carried by "categoria": EVALUATION (a score, value = score code) or TEXT (a
     * paragraph, value = "true"/"false").
     */
    private static final String JSON_FIELD_BULLETIN_ITEM_CATEGORY = "categoria";
    private static final String JSON_FIELD_BULLETIN_ITEM_SUBCATEGORY = "subcategoria";
    private static final String JSON_FIELD_BULLETIN_ITEM_CODE = "codigo";
    private static final String JSON_FIELD_BULLETIN_ITEM_VALUE = "valor";
    private static final String JSON_FIELD_BULLETIN_ITEM_DESCRIPTION = "descripcion";
    private static final String JSON_FIELD_BULLETIN_ITEM_ID_CENTER = "idCentro";
    private static final String JSON_FIELD_BULLETIN_ITEM_YEAR = "year";
    private static final String JSON_FIELD_BULLETIN_ITEM_ID_SUBJECT_TEACHER = "idMateriaProfesor";
    private static final String JSON_FIELD_BULLETIN_ITEM_GROUP = "grupo";
    private static final String JSON_FIELD_BULLETIN_ITEM_NAME_GROUP = "grupoName";

    /** Valores del objeto. */
    // idBulletinItem has no accessors: it is only read from the server and written back
    // unchanged, so a loaded item that is saved again updates the same row.
    private Long idBulletinItem = null;
    private Long idStudent = null;
    private String sex = null;
    private String name = null;
    private String surname1 = null;
    private String surname2 = null;
    private String evaluationCode = null;
    private String evaluationName = null;
    private String category = null;
    private String subcategory = null;
    private String code = null;
    private String value = null;
    private String description = null;
    private Long idCenter = null;
    private Integer year = null;
    private Long idSubjectTeacher = null;
    private String groupCode = null;
    private String groupName = null;

    /**
     * Constructor. Every field starts as null.
     */
    public BulletinItemsVo() {
    }

    /**
     * Devuelve un objeto BulletinItemsVo
     * Returns null for a null or empty object, or if any present field has the wrong type. isNull
     * is also true for a missing key, so absent fields become null rather than failing.
     */
    private static BulletinItemsVo fromJson(JSONObject json) {
        BulletinItemsVo vo = null;

        if ((null != json) && (json.length() > 0)) {
            try {
                vo = new BulletinItemsVo();
                vo.idBulletinItem = json.isNull(JSON_FIELD_BULLETIN_ITEM_ID) ? null : json.getLong(JSON_FIELD_BULLETIN_ITEM_ID);
                vo.idStudent = json.isNull(JSON_FIELD_BULLETIN_ITEM_ID_STUDENT) ? null : json.getLong(JSON_FIELD_BULLETIN_ITEM_ID_STUDENT);
                vo.sex = json.isNull(JSON_FIELD_BULLETIN_ITEM_STUDENT_SEX) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_STUDENT_SEX);
                vo.name = json.isNull(JSON_FIELD_BULLETIN_ITEM_STUDENT_NAME) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_STUDENT_NAME);
                vo.surname1 = json.isNull(JSON_FIELD_BULLETIN_ITEM_STUDENT_SURNAME1) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_STUDENT_SURNAME1);
                vo.surname2 = json.isNull(JSON_FIELD_BULLETIN_ITEM_STUDENT_SURNAME2) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_STUDENT_SURNAME2);
                vo.evaluationCode = json.isNull(JSON_FIELD_BULLETIN_ITEM_EVALUATION_CODE) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_EVALUATION_CODE);
                vo.evaluationName = json.isNull(JSON_FIELD_BULLETIN_ITEM_EVALUATION_NAME) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_EVALUATION_NAME);
                vo.category = json.isNull(JSON_FIELD_BULLETIN_ITEM_CATEGORY) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_CATEGORY);
                vo.subcategory = json.isNull(JSON_FIELD_BULLETIN_ITEM_SUBCATEGORY) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_SUBCATEGORY);
                vo.code = json.isNull(JSON_FIELD_BULLETIN_ITEM_CODE) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_CODE);
                vo.value = json.isNull(JSON_FIELD_BULLETIN_ITEM_VALUE) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_VALUE);
                vo.description = json.isNull(JSON_FIELD_BULLETIN_ITEM_DESCRIPTION) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_DESCRIPTION);
                vo.idCenter = json.isNull(JSON_FIELD_BULLETIN_ITEM_ID_CENTER) ? null : json.getLong(JSON_FIELD_BULLETIN_ITEM_ID_CENTER);
                vo.year = json.isNull(JSON_FIELD_BULLETIN_ITEM_YEAR) ? null : json.getInt(JSON_FIELD_BULLETIN_ITEM_YEAR);
                vo.idSubjectTeacher = json.isNull(JSON_FIELD_BULLETIN_ITEM_ID_SUBJECT_TEACHER) ? null : json.getLong(JSON_FIELD_BULLETIN_ITEM_ID_SUBJECT_TEACHER);
                vo.groupCode = json.isNull(JSON_FIELD_BULLETIN_ITEM_GROUP) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_GROUP);
                vo.groupName = json.isNull(JSON_FIELD_BULLETIN_ITEM_NAME_GROUP) ? null : json.getString(JSON_FIELD_BULLETIN_ITEM_NAME_GROUP);
            } catch (JSONException e) {
                // A single value of the wrong type discards the whole item.
                vo = null;
                e.printStackTrace();
            }
        }

        return vo;
    }

    /**
     * Devuelve una lista de objetos BulletinItemsVo
     * Never returns null, and the list is always a mutable ArrayList, because callers cast it to
     * ArrayList and add new items to it. A null or empty array gives an empty list. Elements that
     * are not JSON objects, empty objects and items that fail to parse are skipped, so the list
     * holds no null entries.
     *
     * @param jsonArray Array a partir del que se crearán los objetos.
     * @return Una lista (ArrayList) con los objetos BulletinItemsVo que se han podido leer.
     */
    public static List<BulletinItemsVo> fromJson(JSONArray jsonArray) {
        ArrayList<BulletinItemsVo> items = new ArrayList<>();

        if (jsonArray != null) {
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                // optJSONObject gives null instead of throwing for a non-object element.
                BulletinItemsVo item = fromJson(jsonArray.optJSONObject(idx));
                if (item != null) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Devuelve un array JSON con la información de una lista de objetos.
     * Always returns an array, never null. A null or empty list gives an empty array. Null
     * elements, and elements whose conversion fails, are skipped.
     *
     * @param list Lista con los objetos.
     * @return JSONArray con la información de la lista.
     */
    public static JSONArray toJsonArray(List<BulletinItemsVo> list) {
        JSONArray jsonArray = new JSONArray();

        if (list != null && list.size() > 0) {
            for (BulletinItemsVo item : list) {
                if (item == null) {
                    continue;
                }
                JSONObject json = item.toJSON();
                if (json != null) {
                    jsonArray.put(json);
                }
            }
        }

        return jsonArray;
    }

    /**
     * Devuelve un objeto JSONObject con las características del objeto, o null si falla.
     * Every key is always written; null fields are written as JSONObject.NULL.
     */
    private JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(JSON_FIELD_BULLETIN_ITEM_ID, this.idBulletinItem == null ? JSONObject.NULL : this.idBulletinItem);
            json.put(JSON_FIELD_BULLETIN_ITEM_ID_STUDENT, this.idStudent == null ? JSONObject.NULL : this.idStudent);
            json.put(JSON_FIELD_BULLETIN_ITEM_STUDENT_SEX, this.sex == null ? JSONObject.NULL : this.sex);
            json.put(JSON_FIELD_BULLETIN_ITEM_STUDENT_NAME, this.name == null ? JSONObject.NULL : this.name);
            json.put(JSON_FIELD_BULLETIN_ITEM_STUDENT_SURNAME1, this.surname1 == null ? JSONObject.NULL : this.surname1);
            json.put(JSON_FIELD_BULLETIN_ITEM_STUDENT_SURNAME2, this.surname2 == null ? JSONObject.NULL : this.surname2);
            json.put(JSON_FIELD_BULLETIN_ITEM_EVALUATION_CODE, this.evaluationCode == null ? JSONObject.NULL : this.evaluationCode);
            json.put(JSON_FIELD_BULLETIN_ITEM_EVALUATION_NAME, this.evaluationName == null ? JSONObject.NULL : this.evaluationName);
            json.put(JSON_FIELD_BULLETIN_ITEM_CATEGORY, this.category == null ? JSONObject.NULL : this.category);
            json.put(JSON_FIELD_BULLETIN_ITEM_SUBCATEGORY, this.subcategory == null ? JSONObject.NULL : this.subcategory);
            json.put(JSON_FIELD_BULLETIN_ITEM_CODE, this.code == null ? JSONObject.NULL : this.code);
            json.put(JSON_FIELD_BULLETIN_ITEM_VALUE, this.value == null ? JSONObject.NULL : this.value);
            json.put(JSON_FIELD_BULLETIN_ITEM_DESCRIPTION, this.description == null ? JSONObject.NULL : this.description);
            json.put(JSON_FIELD_BULLETIN_ITEM_ID_CENTER, this.idCenter == null ? JSONObject.NULL : this.idCenter);
            json.put(JSON_FIELD_BULLETIN_ITEM_YEAR, this.year == null ? JSONObject.NULL : this.year);
            json.put(JSON_FIELD_BULLETIN_ITEM_ID_SUBJECT_TEACHER, this.idSubjectTeacher == null ? JSONObject.NULL : this.idSubjectTeacher);
            json.put(JSON_FIELD_BULLETIN_ITEM_GROUP, this.groupCode == null ? JSONObject.NULL : this.groupCode);
            json.put(JSON_FIELD_BULLETIN_ITEM_NAME_GROUP, this.groupName == null ? JSONObject.NULL : this.groupName);
        } catch (JSONException e) {
            json = null;
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Constructor utilizado por el Parcelable.
     */
    private BulletinItemsVo(Parcel in) {
        readFromParcel(in);
    }

    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname1(String surname1) {
        this.surname1 = surname1;
    }

    public void setSurname2(String surname2) {
        this.surname2 = surname2;
    }

    public void setEvaluationCode(String evaluationCode) {
        this.evaluationCode = evaluationCode;
    }

    public void setEvaluationName(String evaluationName) {
        this.evaluationName = evaluationName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public void setIdSubjectTeacher(Long idSubjectTeacher) {
        this.idSubjectTeacher = idSubjectTeacher;
    }

    /**
     * The student's reduced group code, sent under "grupo".
     */
    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format and must match readFromParcel exactly. writeValue
        // carries null numbers through the parcel.
        dest.writeValue(this.idBulletinItem);
        dest.writeValue(this.idStudent);
        dest.writeString(this.sex);
        dest.writeString(this.name);
        dest.writeString(this.surname1);
        dest.writeString(this.surname2);
        dest.writeString(this.evaluationCode);
        dest.writeString(this.evaluationName);
        dest.writeString(this.category);
        dest.writeString(this.subcategory);
        dest.writeString(this.code);
        dest.writeString(this.value);
        dest.writeString(this.description);
        dest.writeValue(this.idCenter);
        dest.writeValue(this.year);
        dest.writeValue(this.idSubjectTeacher);
        dest.writeString(this.groupCode);
        dest.writeString(this.groupName);
    }

    /**
     * Reads back in the same order writeToParcel wrote.
     */
    private void readFromParcel(Parcel in) {
        this.idBulletinItem = (Long) in.readValue(Long.class.getClassLoader());
        this.idStudent = (Long) in.readValue(Long.class.getClassLoader());
        this.sex = in.readString();
        this.name = in.readString();
        this.surname1 = in.readString();
        this.surname2 = in.readString();
        this.evaluationCode = in.readString();
        this.evaluationName = in.readString();
        this.category = in.readString();
        this.subcategory = in.readString();
        this.code = in.readString();
        this.value = in.readString();
        this.description = in.readString();
        this.idCenter = (Long) in.readValue(Long.class.getClassLoader());
        this.year = (Integer) in.readValue(Integer.class.getClassLoader());
        this.idSubjectTeacher = (Long) in.readValue(Long.class.getClassLoader());
        this.groupCode = in.readString();
        this.groupName = in.readString();
    }

    public static final Parcelable.Creator<BulletinItemsVo> CREATOR = new Parcelable.Creator<BulletinItemsVo>() {
        @Override
        public BulletinItemsVo createFromParcel(Parcel source) {
            return new BulletinItemsVo(source);
        }

        @Override
        public BulletinItemsVo[] newArray(int size) {
            return new BulletinItemsVo[size];
        }
    };
}
