/*
 * AbsenceVo holds one absence record: the absence itself, the student, the group, the notification
 * state, two tutors' contact data and who justified it and when. fromJson(JSONObject) reads each
 * key into the matching setter, fromJson(JSONArray) applies it to every element, and
 * toJSON/toJsonArray write the same keys back, with JSONObject.NULL standing for null fields.
 * writeToParcel and readFromParcel pass the fields through an Android Parcel and must handle them
 * in exactly the same order, with Long.MAX_VALUE marking a null Long. compareTo sorts records by
 * date, newest first.
 */
package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase AbsenceVo
 * Clase que contiene las características de una ausencia.
 */
@SuppressWarnings("UnusedDeclaration")
public class AbsenceVo implements Parcelable, Comparable<AbsenceVo> {

    /**
     * Constantes estáticas que almacenan las referencias a las claves de los objetos JSON.
     */
    private static final String JSON_FIELD_ABSENCE_ID = "idAusencia";
    private static final String JSON_FIELD_ABSENCE_TITLE = "titulo";
    private static final String JSON_FIELD_ABSENCE_CAUSE = "motivo";
    private static final String JSON_FIELD_ABSENCE_STATUS = "estado";
    /**
     * These four status values are public so callers can compare getState() against them; nothing
     * inside this class reads them.
     */
    public static final String JSON_FIELD_ABSENCE_STATUS_DELAYED = "RETRASADO";
    public static final String JSON_FIELD_ABSENCE_STATUS_JUSTIFY = "JUSTIFICADO";
    public static final String JSON_FIELD_ABSENCE_STATUS_NO_JUSTIFY = "SIN_JUSTIFICAR";
    public static final String JSON_FIELD_ABSENCE_STATUS_PRESENT = "PRESENTE";
    private static final String JSON_FIELD_ABSENCE_DATE = "fxAusencia";
    private static final String JSON_FIELD_ABSENCE_ID_CENTER = "idCentro";
    private static final String JSON_FIELD_ABSENCE_STUDENT_NAME = "alumnoNombre";
    private static final String JSON_FIELD_ABSENCE_STUDENT_SURNAME1 = "alumnoApellido1";
    private static final String JSON_FIELD_ABSENCE_STUDENT_SURNAME2 = "alumnoApellido2";
    private static final String JSON_FIELD_ABSENCE_STUDENT_ID = "idAlumno";
    private static final String JSON_FIELD_ABSENCE_STUDENT_PHOTO = "foto";
    private static final String JSON_FIELD_ABSENCE_NAME_GROUP = "grupoName";
    private static final String JSON_FIELD_ABSENCE_GROUP = "grupo";
    private static final String JSON_FIELD_ABSENCE_STATUS_NOTIFICATION = "estadoNotificacion";
    private static final String JSON_FIELD_ABSENCE_FAMILY_CODE = "codigoFamilia";
    private static final String JSON_FIELD_ABSENCE_TUTOR_1_NAME = "tutor1Nombre";
    private static final String JSON_FIELD_ABSENCE_TUTOR_1_SURNAME1 = "tutor1Apellido1";
    private static final String JSON_FIELD_ABSENCE_TUTOR_1_SURNAME2 = "tutor1Apellido2";
    private static final String JSON_FIELD_ABSENCE_TUTOR_1_PHONE1 = "tutor1Telefono1";
    private static final String JSON_FIELD_ABSENCE_TUTOR_1_PHONE2 = "tutor1Telefono2";
    private static final String JSON_FIELD_ABSENCE_TUTOR_1_MOVIL = "tutor1Movil";
    private static final String JSON_FIELD_ABSENCE_TUTRO_1_EMAIL = "tutor1Email";
    private static final String JSON_FIELD_ABSENCE_TUTOR_2_NAME = "tutor2Nombre";
    private static final String JSON_FIELD_ABSENCE_TUTOR_2_SURNAME1 = "tutor2Apellido1";
    private static final String JSON_FIELD_ABSENCE_TUTOR_2_SURNAME2 = "tutor2Apellido2";
    private static final String JSON_FIELD_ABSENCE_TUTOR_2_PHONE1 = "tutor2Telefono1";
    private static final String JSON_FIELD_ABSENCE_TUTOR_2_PHONE2 = "tutor2Telefono2";
    private static final String JSON_FIELD_ABSENCE_TUTOR_2_MOVIL = "tutor2Movil";
    private static final String JSON_FIELD_ABSENCE_TUTRO_2_EMAIL = "tutor2Email";
    /**
     * Both justification keys are read as longs in fromJson, so the JSON must hold numbers or
     * numeric strings there.
     */
    private static final String JSON_FIELD_ABSENCE_FAMILY_ID_JUSTIFY = "idfamiliaWhoJustify";
    private static final String JSON_FIELD_ABSENCE_DATE_JUSTIFY = "fxJustify";
    /** Constantes usadas para el parcelable. */
    public static final Parcelable.Creator CREATOR = new Creator() {
        // Used by the Android framework to rebuild instances from a Parcel.
        @Override
        public AbsenceVo createFromParcel(Parcel source) {
            // Delegates to the private constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new AbsenceVo(source);
        }

        @Override
        public AbsenceVo[] newArray(int size) {
            // The array starts filled with nulls; the framework fills in the elements.
            return new AbsenceVo[size];
        }
    };
    /** Valores del objeto. */
    private Long idAbsence = null;
    /**
     * Each field defaults to null, which toJSON writes as JSONObject.NULL and writeToParcel writes
     * as a null string or as the Long.MAX_VALUE marker.
     */
    private String title = null;
    private String cause = null;
    private String state = null;
    /**
     * Compared numerically in compareTo to order absences; fromJson reads it with getLong from the
     * "fxAusencia" key.
     */
    private Long date = null;
    private Long idCenter = null;
    private String studentName = null;
    private String studentSurname1 = null;
    private String studentSurname2 = null;
    private Long studentId = null;
    private String studentPhoto = null;
    private String nameGroup = null;
    private String group = null;
    private String stateNotification = null;
    private String familyCode = null;
    private String tutor1Name = null;
    private String tutor1Surname1 = null;
    private String tutor1Surname2 = null;
    private String tutor1Phone1 = null;
    private String tutor1Phone2 = null;
    private String tutor1Movil = null;
    private String tutor1Email = null;
    private String tutor2Name = null;
    private String tutor2Surname1 = null;
    private String tutor2Surname2 = null;
    private String tutor2Phone1 = null;
    private String tutor2Phone2 = null;
    private String tutor2Movil = null;
    private String tutor2Email = null;
    /**
     * The two justification fields are not parameters of the all-values constructor, so they stay
     * null unless set through their setters, fromJson or a Parcel.
     */
    private Long idFamilyJustify = null;
    private Long dateJustify = null;

    /**
     * Constructor
     */
    public AbsenceVo() {
    }

    /**
     * Constructor utilizado para instanciar un objeto con todos sus valores.
     */
    public AbsenceVo(Long idAbsence, String title, String cause, String state, Long date, Long idCenter, String studentName, String studentSurname1,
                     String studentSurname2, Long studentId, String studentPhoto, String nameGroup, String group, String stateNotification,
                     String familyCode, String tutor1Name, String tutor1Surname1, String tutor1Surname2, String tutor1Phone1, String tutor1Phone2,
                     String tutor1Movil, String tutor1Email, String tutor2Name, String tutor2Surname1, String tutor2Surname2, String tutor2Phone1,
                     String tutor2Phone2, String tutor2Movil, String tutor2Email) {
        // Assigns every parameter directly, without copying or checking; any of them may be null.
        this.idAbsence = idAbsence;
        this.title = title;
        this.cause = cause;
        this.state = state;
        this.date = date;
        this.idCenter = idCenter;
        this.studentName = studentName;
        this.studentSurname1 = studentSurname1;
        this.studentSurname2 = studentSurname2;
        this.studentId = studentId;
        this.studentPhoto = studentPhoto;
        this.nameGroup = nameGroup;
        this.group = group;
        this.stateNotification = stateNotification;
        this.familyCode = familyCode;
        this.tutor1Name = tutor1Name;
        this.tutor1Surname1 = tutor1Surname1;
        this.tutor1Surname2 = tutor1Surname2;
        this.tutor1Phone1 = tutor1Phone1;
        this.tutor1Phone2 = tutor1Phone2;
        this.tutor1Movil = tutor1Movil;
        this.tutor1Email = tutor1Email;
        this.tutor2Name = tutor2Name;
        this.tutor2Surname1 = tutor2Surname1;
        this.tutor2Surname2 = tutor2Surname2;
        this.tutor2Phone1 = tutor2Phone1;
        this.tutor2Phone2 = tutor2Phone2;
        this.tutor2Movil = tutor2Movil;
        this.tutor2Email = tutor2Email;
    }

    /**
     * Devuelve un objeto AbsenceVo
     *
     * @param json Json a partir del que se creará el objeto.
     * @return Objeto AbsenceVo correspondiente al json.
     */
    public static AbsenceVo fromJson(JSONObject json) {
        // Stays null unless the input is usable, so callers must null-check the result.
        AbsenceVo absenceVo = null;
        // A null or keyless object returns null rather than an instance with all fields empty; an
        // object whose keys are all JSON null still yields an instance.
        if (json != null && json.length() > 0) {
            // Every field is read the same way: isNull is true both for a missing key and for an
            // explicit JSON null, and in either case the field is set to null instead of throwing.
            try {
                absenceVo = new AbsenceVo();
                // getLong accepts a number or a numeric string; any other value throws
                // JSONException and sends control to the catch below.
                absenceVo.setIdAbsence(json.isNull(JSON_FIELD_ABSENCE_ID) ? null : json.getLong(JSON_FIELD_ABSENCE_ID));
                absenceVo.setTitle(json.isNull(JSON_FIELD_ABSENCE_TITLE) ? null : json.getString(JSON_FIELD_ABSENCE_TITLE));
                absenceVo.setCause(json.isNull(JSON_FIELD_ABSENCE_CAUSE) ? null : json.getString(JSON_FIELD_ABSENCE_CAUSE));
                absenceVo.setState(json.isNull(JSON_FIELD_ABSENCE_STATUS) ? null : json.getString(JSON_FIELD_ABSENCE_STATUS));
                absenceVo.setDate(json.isNull(JSON_FIELD_ABSENCE_DATE) ? null : json.getLong(JSON_FIELD_ABSENCE_DATE));
                absenceVo.setIdCenter(json.isNull(JSON_FIELD_ABSENCE_ID_CENTER) ? null : json.getLong(JSON_FIELD_ABSENCE_ID_CENTER));
                absenceVo.setStudentName(json.isNull(JSON_FIELD_ABSENCE_STUDENT_NAME) ? null : json.getString(JSON_FIELD_ABSENCE_STUDENT_NAME));
                absenceVo.setStudentSurname1(json.isNull(JSON_FIELD_ABSENCE_STUDENT_SURNAME1) ? null : json.getString(JSON_FIELD_ABSENCE_STUDENT_SURNAME1));
                absenceVo.setStudentSurname2(json.isNull(JSON_FIELD_ABSENCE_STUDENT_SURNAME2) ? null : json.getString(JSON_FIELD_ABSENCE_STUDENT_SURNAME2));
                absenceVo.setStudentId(json.isNull(JSON_FIELD_ABSENCE_STUDENT_ID) ? null : json.getLong(JSON_FIELD_ABSENCE_STUDENT_ID));
                absenceVo.setStudentPhoto(json.isNull(JSON_FIELD_ABSENCE_STUDENT_PHOTO) ? null : json.getString(JSON_FIELD_ABSENCE_STUDENT_PHOTO));
                // The order of these reads does not matter, because each one sets a separate
                // field.
                absenceVo.setGroup(json.isNull(JSON_FIELD_ABSENCE_GROUP) ? null : json.getString(JSON_FIELD_ABSENCE_GROUP));
                absenceVo.setNameGroup(json.isNull(JSON_FIELD_ABSENCE_NAME_GROUP) ? null : json.getString(JSON_FIELD_ABSENCE_NAME_GROUP));
                absenceVo.setStateNotification(json.isNull(JSON_FIELD_ABSENCE_STATUS_NOTIFICATION) ? null : json.getString(JSON_FIELD_ABSENCE_STATUS_NOTIFICATION));
                absenceVo.setFamilyCode(json.isNull(JSON_FIELD_ABSENCE_FAMILY_CODE) ? null : json.getString(JSON_FIELD_ABSENCE_FAMILY_CODE));

                // Tutor 1
                absenceVo.setTutor1Name(json.isNull(JSON_FIELD_ABSENCE_TUTOR_1_NAME) ? null : json.getString(JSON_FIELD_ABSENCE_TUTOR_1_NAME));
                absenceVo.setTutor1Surname1(json.isNull(JSON_FIELD_ABSENCE_TUTOR_1_SURNAME1) ? null : json.getString(JSON_FIELD_ABSENCE_TUTOR_1_SURNAME1));
                absenceVo.setTutor1Surname2(json.isNull(JSON_FIELD_ABSENCE_TUTOR_1_SURNAME2) ? null : json.getString(JSON_FIELD_ABSENCE_TUTOR_1_SURNAME2));
                absenceVo.setTutor1Phone1(json.isNull(JSON_FIELD_ABSENCE_TUTOR_1_PHONE1) ? null : json.getString(JSON_FIELD_ABSENCE_TUTOR_1_PHONE1));
                absenceVo.setTutor1Phone2(json.isNull(JSON_FIELD_ABSENCE_TUTOR_1_PHONE2) ? null : json.getString(JSON_FIELD_ABSENCE_TUTOR_1_PHONE2));
                absenceVo.setTutor1Movil(json.isNull(JSON_FIELD_ABSENCE_TUTOR_1_MOVIL) ? null : json.getString(JSON_FIELD_ABSENCE_TUTOR_1_MOVIL));
                absenceVo.setTutor1Email(json.isNull(JSON_FIELD_ABSENCE_TUTRO_1_EMAIL) ? null : json.getString(JSON_FIELD_ABSENCE_TUTRO_1_EMAIL));

                // Tutor 2
                absenceVo.setTutor2Name(json.isNull(JSON_FIELD_ABSENCE_TUTOR_2_NAME) ? null : json.getString(JSON_FIELD_ABSENCE_TUTOR_2_NAME));
                absenceVo.setTutor2Surname1(json.isNull(JSON_FIELD_ABSENCE_TUTOR_2_SURNAME1) ? null : json.getString(JSON_FIELD_ABSENCE_TUTOR_2_SURNAME1));
                absenceVo.setTutor2Surname2(json.isNull(JSON_FIELD_ABSENCE_TUTOR_2_SURNAME2) ? null : json.getString(JSON_FIELD_ABSENCE_TUTOR_2_SURNAME2));
                absenceVo.setTutor2Phone1(json.isNull(JSON_FIELD_ABSENCE_TUTOR_2_PHONE1) ? null : json.getString(JSON_FIELD_ABSENCE_TUTOR_2_PHONE1));
                absenceVo.setTutor2Phone2(json.isNull(JSON_FIELD_ABSENCE_TUTOR_2_PHONE2) ? null : json.getString(JSON_FIELD_ABSENCE_TUTOR_2_PHONE2));
                absenceVo.setTutor2Movil(json.isNull(JSON_FIELD_ABSENCE_TUTOR_2_MOVIL) ? null : json.getString(JSON_FIELD_ABSENCE_TUTOR_2_MOVIL));
                absenceVo.setTutor2Email(json.isNull(JSON_FIELD_ABSENCE_TUTRO_2_EMAIL) ? null : json.getString(JSON_FIELD_ABSENCE_TUTRO_2_EMAIL));

                // Like the other Long fields, a non-numeric value here fails the whole object, not
                // just this field.
                absenceVo.setIdFamilyJustify(json.isNull(JSON_FIELD_ABSENCE_FAMILY_ID_JUSTIFY) ? null : json.getLong(JSON_FIELD_ABSENCE_FAMILY_ID_JUSTIFY));
                absenceVo.setDateJustify(json.isNull(JSON_FIELD_ABSENCE_DATE_JUSTIFY) ? null : json.getLong(JSON_FIELD_ABSENCE_DATE_JUSTIFY));

            } catch (JSONException e) {
                // One unreadable field discards the whole record: the partially filled instance is
                // dropped and null is returned.
                absenceVo = null;
                e.printStackTrace();
            }
        }
        return absenceVo;
    }

    /**
     * Devuelve una lista de objetos AbsenceVo
     *
     * @param jsonArray Array a partir del que se crearán los objetos.
     * @return Una lista con el array correspondiente de objetos AbsenceVo
     */
    public static List<AbsenceVo> fromJson(JSONArray jsonArray) {
        // A null array returns this empty list, so callers cannot tell it apart from an empty JSON
        // array.
        List<AbsenceVo> items = new ArrayList<>();
        if (jsonArray != null) {
            try {
                // Skips the loop for an empty array; the list is returned empty.
                if (jsonArray.length() > 0) {
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        // getJSONObject throws if an element is not a JSON object, which makes the
                        // whole method return null instead of a partial list.
                        JSONObject itemJson = jsonArray.getJSONObject(idx);
                        // fromJson can return null for an element, so the list may hold nulls.
                        // Example: [{}, {"idAusencia":5}] gives a two-entry list whose first entry
                        // is null and whose second has idAbsence 5.
                        items.add(fromJson(itemJson));
                    }
                }
            } catch (JSONException e) {
                // A single bad element drops all elements already parsed.
                items = null;
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Devuelve un array JSON con la información de una lista de objetos.
     *
     * @param list Lista con los objetos.
     * @return JSONArray con la información de una lista de objetos.
     */
    public static JSONArray toJsonArray(List<AbsenceVo> list) {
        // A null or empty list yields this empty array.
        JSONArray jsonArray = new JSONArray();
        if (list != null && list.size() > 0)
            for (AbsenceVo item : list) {
                try {
                    // toJSON declares JSONException but catches it itself and returns null. A
                    // failing item is therefore appended as a null entry instead of reaching the
                    // catch below. A null entry of the list, from an empty object, is written as
                    // an empty object.
                    jsonArray.put(item != null ? item.toJSON() : new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        // The array has one entry per list item, in list order.
        return jsonArray;
    }

    /**
     * Devuelve un objeto JSONObject que contiene las características del objeto AbsenceVo.
     *
     * @return JSONObject que contiene las características del objeto AbsenceVo, o null si falla.
     * @throws JSONException
     */
    public JSONObject toJSON() throws JSONException {
        // Every key is always written, even for null fields, so the resulting object is never
        // keyless and fromJson restores the same nulls through isNull.
        JSONObject json = new JSONObject();
        try {
            // Nulls are replaced by JSONObject.NULL so the key is still written with an explicit
            // JSON null.
            json.put(JSON_FIELD_ABSENCE_ID, this.idAbsence == null ? JSONObject.NULL : this.idAbsence);
            json.put(JSON_FIELD_ABSENCE_TITLE, this.title == null ? JSONObject.NULL : this.title);
            json.put(JSON_FIELD_ABSENCE_CAUSE, this.cause == null ? JSONObject.NULL : this.cause);
            json.put(JSON_FIELD_ABSENCE_STATUS, this.state == null ? JSONObject.NULL : this.state);
            json.put(JSON_FIELD_ABSENCE_DATE, this.date == null ? JSONObject.NULL : this.date);
            json.put(JSON_FIELD_ABSENCE_ID_CENTER, this.idCenter == null ? JSONObject.NULL : this.idCenter);
            json.put(JSON_FIELD_ABSENCE_STUDENT_NAME, this.studentName == null ? JSONObject.NULL : this.studentName);
            json.put(JSON_FIELD_ABSENCE_STUDENT_SURNAME1, this.studentSurname1 == null ? JSONObject.NULL : this.studentSurname1);
            json.put(JSON_FIELD_ABSENCE_STUDENT_SURNAME2, this.studentSurname2 == null ? JSONObject.NULL : this.studentSurname2);
            json.put(JSON_FIELD_ABSENCE_STUDENT_ID, this.studentId == null ? JSONObject.NULL : this.studentId);
            json.put(JSON_FIELD_ABSENCE_STUDENT_PHOTO, this.studentPhoto == null ? JSONObject.NULL : this.studentPhoto);
            json.put(JSON_FIELD_ABSENCE_GROUP, this.group == null ? JSONObject.NULL : this.group);
            json.put(JSON_FIELD_ABSENCE_NAME_GROUP, this.nameGroup == null ? JSONObject.NULL : this.nameGroup);
            json.put(JSON_FIELD_ABSENCE_STATUS_NOTIFICATION, this.stateNotification == null ? JSONObject.NULL : this.stateNotification);
            json.put(JSON_FIELD_ABSENCE_FAMILY_CODE, this.familyCode == null ? JSONObject.NULL : this.familyCode);

            // Tutor 1
            json.put(JSON_FIELD_ABSENCE_TUTOR_1_NAME, this.tutor1Name == null ? JSONObject.NULL : this.tutor1Name);
            json.put(JSON_FIELD_ABSENCE_TUTOR_1_SURNAME1, this.tutor1Surname1 == null ? JSONObject.NULL : this.tutor1Surname1);
            json.put(JSON_FIELD_ABSENCE_TUTOR_1_SURNAME2, this.tutor1Surname2 == null ? JSONObject.NULL : this.tutor1Surname2);
            json.put(JSON_FIELD_ABSENCE_TUTOR_1_PHONE1, this.tutor1Phone1 == null ? JSONObject.NULL : this.tutor1Phone1);
            json.put(JSON_FIELD_ABSENCE_TUTOR_1_PHONE2, this.tutor1Phone2 == null ? JSONObject.NULL : this.tutor1Phone2);
            json.put(JSON_FIELD_ABSENCE_TUTOR_1_MOVIL, this.tutor1Movil == null ? JSONObject.NULL : this.tutor1Movil);
            json.put(JSON_FIELD_ABSENCE_TUTRO_1_EMAIL, this.tutor1Email == null ? JSONObject.NULL : this.tutor1Email);

            // Tutor 2
            json.put(JSON_FIELD_ABSENCE_TUTOR_2_NAME, this.tutor2Name == null ? JSONObject.NULL : this.tutor2Name);
            json.put(JSON_FIELD_ABSENCE_TUTOR_2_SURNAME1, this.tutor2Surname1 == null ? JSONObject.NULL : this.tutor2Surname1);
            json.put(JSON_FIELD_ABSENCE_TUTOR_2_SURNAME2, this.tutor2Surname2 == null ? JSONObject.NULL : this.tutor2Surname2);
            json.put(JSON_FIELD_ABSENCE_TUTOR_2_PHONE1, this.tutor2Phone1 == null ? JSONObject.NULL : this.tutor2Phone1);
            json.put(JSON_FIELD_ABSENCE_TUTOR_2_PHONE2, this.tutor2Phone2 == null ? JSONObject.NULL : this.tutor2Phone2);
            json.put(JSON_FIELD_ABSENCE_TUTOR_2_MOVIL, this.tutor2Movil == null ? JSONObject.NULL : this.tutor2Movil);
            json.put(JSON_FIELD_ABSENCE_TUTRO_2_EMAIL, this.tutor2Email == null ? JSONObject.NULL : this.tutor2Email);

            json.put(JSON_FIELD_ABSENCE_FAMILY_ID_JUSTIFY, this.idFamilyJustify == null ? JSONObject.NULL : this.idFamilyJustify);
            json.put(JSON_FIELD_ABSENCE_DATE_JUSTIFY, this.dateJustify == null ? JSONObject.NULL : this.dateJustify);
        } catch (JSONException e) {
            // On failure the method returns null instead of throwing, so toJsonArray can receive
            // null here despite the throws clause.
            json = null;
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Constructor utilizado por el Parcelable
     *
     * @param source Origen.
     */
    private AbsenceVo(Parcel source) {
        // Only CREATOR calls this; field defaults apply first and are then overwritten by every
        // value read from the Parcel.
        readFromParcel(source);
    }

    public Long getIdAbsence() {
        return idAbsence;
    }

    public void setIdAbsence(Long idAbsence) {
        this.idAbsence = idAbsence;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * compareTo also calls this on the other object, so overriding it changes sort order.
     */
    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getIdCenter() {
        return idCenter;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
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

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public String getStudentPhoto() {
        return studentPhoto;
    }

    public void setStudentPhoto(String studentPhoto) {
        this.studentPhoto = studentPhoto;
    }

    public String getNameGroup() {
        return nameGroup;
    }

    public void setNameGroup(String nameGroup) {
        this.nameGroup = nameGroup;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getStateNotification() {
        return stateNotification;
    }

    public void setStateNotification(String stateNotification) {
        this.stateNotification = stateNotification;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    public String getTutor1Name() {
        return tutor1Name;
    }

    public void setTutor1Name(String tutor1Name) {
        this.tutor1Name = tutor1Name;
    }

    public String getTutor1Surname1() {
        return tutor1Surname1;
    }

    public void setTutor1Surname1(String tutor1Surname1) {
        this.tutor1Surname1 = tutor1Surname1;
    }

    public String getTutor1Surname2() {
        return tutor1Surname2;
    }

    public void setTutor1Surname2(String tutor1Surname2) {
        this.tutor1Surname2 = tutor1Surname2;
    }

    public String getTutor1Phone1() {
        return tutor1Phone1;
    }

    public void setTutor1Phone1(String tutor1Phone1) {
        this.tutor1Phone1 = tutor1Phone1;
    }

    public String getTutor1Phone2() {
        return tutor1Phone2;
    }

    public void setTutor1Phone2(String tutor1Phone2) {
        this.tutor1Phone2 = tutor1Phone2;
    }

    public String getTutor1Movil() {
        return tutor1Movil;
    }

    public void setTutor1Movil(String tutor1Movil) {
        this.tutor1Movil = tutor1Movil;
    }

    public String getTutor1Email() {
        return tutor1Email;
    }

    public void setTutor1Email(String tutor1Email) {
        this.tutor1Email = tutor1Email;
    }

    public String getTutor2Name() {
        return tutor2Name;
    }

    public void setTutor2Name(String tutor2Name) {
        this.tutor2Name = tutor2Name;
    }

    public String getTutor2Surname1() {
        return tutor2Surname1;
    }

    public void setTutor2Surname1(String tutor2Surname1) {
        this.tutor2Surname1 = tutor2Surname1;
    }

    public String getTutor2Surname2() {
        return tutor2Surname2;
    }

    public void setTutor2Surname2(String tutor2Surname2) {
        this.tutor2Surname2 = tutor2Surname2;
    }

    public String getTutor2Phone1() {
        return tutor2Phone1;
    }

    public void setTutor2Phone1(String tutor2Phone1) {
        this.tutor2Phone1 = tutor2Phone1;
    }

    public String getTutor2Phone2() {
        return tutor2Phone2;
    }

    public void setTutor2Phone2(String tutor2Phone2) {
        this.tutor2Phone2 = tutor2Phone2;
    }

    public String getTutor2Movil() {
        return tutor2Movil;
    }

    public void setTutor2Movil(String tutor2Movil) {
        this.tutor2Movil = tutor2Movil;
    }

    public String getTutor2Email() {
        return tutor2Email;
    }

    public void setTutor2Email(String tutor2Email) {
        this.tutor2Email = tutor2Email;
    }

    public Long getIdFamilyJustify() {
        return idFamilyJustify;
    }

    public void setIdFamilyJustify(Long idFamilyJustify) {
        this.idFamilyJustify = idFamilyJustify;
    }

    public Long getDateJustify() {
        return dateJustify;
    }

    public void setDateJustify(Long dateJustify) {
        this.dateJustify = dateJustify;
    }

    /**
     * Devuelve el nombre completo del alumno.
     *
     * @return El nombre completo del alumno.
     */
    public String getCompleteStudentName() {
        // Builds "Surname1 Surname2, Name", adding each separator only when something precedes it.
        // Example: "Garcia", "Lopez", "Ana" gives "Garcia Lopez, Ana"; only a name gives "Ana";
        // only surname2 and a name give "Lopez, Ana"; all null gives an empty string, never null.
        StringBuilder builder = new StringBuilder();
        if (this.studentSurname1 != null) {
            if (builder.length() > 0) builder.append("");
            builder.append(this.studentSurname1);
        }
        if (this.studentSurname2 != null) {
            // A space separates the two surnames only if the first one was appended.
            if (builder.length() > 0) builder.append(" ");
            builder.append(this.studentSurname2);
        }
        if (this.studentName != null) {
            // The comma goes before the given name only when at least one surname came first.
            if (builder.length() > 0) builder.append(", ");
            builder.append(this.studentName);
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        // Zero declares that the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeLong cannot hold null, so null becomes Long.MAX_VALUE and readFromParcel
        // turns that value back into null; a real value of Long.MAX_VALUE therefore reads back as
        // null.
        dest.writeLong(this.idAbsence != null ? this.idAbsence : Long.MAX_VALUE);
        // writeString accepts null directly, so the String fields need no marker value.
        dest.writeString(this.title);
        dest.writeString(this.cause);
        dest.writeString(this.state);
        dest.writeLong(this.date != null ? this.date : Long.MAX_VALUE);
        dest.writeLong(this.idCenter != null ? this.idCenter : Long.MAX_VALUE);
        dest.writeString(this.studentName);
        dest.writeString(this.studentSurname1);
        dest.writeString(this.studentSurname2);
        dest.writeLong(this.studentId != null ? this.studentId : Long.MAX_VALUE);
        dest.writeString(this.studentPhoto);
        dest.writeString(this.nameGroup);
        dest.writeString(this.group);
        dest.writeString(this.stateNotification);
        // The write order here is the read order in readFromParcel; adding, removing or moving a
        // field on one side without the other shifts every later read.
        dest.writeString(this.familyCode);
        dest.writeString(this.tutor1Name);
        dest.writeString(this.tutor1Surname1);
        dest.writeString(this.tutor1Surname2);
        dest.writeString(this.tutor1Phone1);
        dest.writeString(this.tutor1Phone2);
        dest.writeString(this.tutor1Movil);
        dest.writeString(this.tutor1Email);
        dest.writeString(this.tutor2Name);
        dest.writeString(this.tutor2Surname1);
        dest.writeString(this.tutor2Surname2);
        dest.writeString(this.tutor2Phone1);
        dest.writeString(this.tutor2Phone2);
        dest.writeString(this.tutor2Movil);
        dest.writeString(this.tutor2Email);
        // The two justification Longs use the same Long.MAX_VALUE marker as the other Long fields.
        dest.writeLong(this.idFamilyJustify != null ? this.idFamilyJustify : Long.MAX_VALUE);
        dest.writeLong(this.dateJustify != null ? this.dateJustify : Long.MAX_VALUE);
    }

    /**
     * Must read exactly the sequence writeToParcel wrote: long, three strings, two longs, three
     * strings, long, then strings through tutor2Email, then two longs.
     */
    private void readFromParcel(Parcel source) {
        // readLong returns a primitive that is boxed into the field; the next line maps the
        // Long.MAX_VALUE marker back to null.
        this.idAbsence = source.readLong();
        this.idAbsence = this.idAbsence == Long.MAX_VALUE ? null : this.idAbsence;
        // readString returns null for a string that was written as null, so no marker check is
        // needed.
        this.title = source.readString();
        this.cause = source.readString();
        this.state = source.readString();
        this.date = source.readLong();
        this.date = this.date == Long.MAX_VALUE ? null : this.date;
        this.idCenter = source.readLong();
        this.idCenter = this.idCenter == Long.MAX_VALUE ? null : this.idCenter;
        this.studentName = source.readString();
        this.studentSurname1 = source.readString();
        this.studentSurname2 = source.readString();
        this.studentId = source.readLong();
        this.studentId = this.studentId == Long.MAX_VALUE ? null : this.studentId;
        this.studentPhoto = source.readString();
        this.nameGroup = source.readString();
        this.group = source.readString();
        this.stateNotification = source.readString();
        this.familyCode = source.readString();
        this.tutor1Name = source.readString();
        this.tutor1Surname1 = source.readString();
        this.tutor1Surname2 = source.readString();
        this.tutor1Phone1 = source.readString();
        this.tutor1Phone2 = source.readString();
        this.tutor1Movil = source.readString();
        this.tutor1Email = source.readString();
        this.tutor2Name = source.readString();
        this.tutor2Surname1 = source.readString();
        this.tutor2Surname2 = source.readString();
        this.tutor2Phone1 = source.readString();
        this.tutor2Phone2 = source.readString();
        this.tutor2Movil = source.readString();
        this.tutor2Email = source.readString();
        // These last two reads match the last two writes; any field appended to writeToParcel must
        // be read after them.
        this.idFamilyJustify = source.readLong();
        this.idFamilyJustify = this.idFamilyJustify == Long.MAX_VALUE ? null : this.idFamilyJustify;
        this.dateJustify = source.readLong();
        this.dateJustify = this.dateJustify == Long.MAX_VALUE ? null : this.dateJustify;
    }

    @Override
    public int compareTo(AbsenceVo another) {
        // Zero is the result whenever no branch matches: both dates null, another null, or equal
        // dates.
        int result = 0;
        // A later date returns -1, so sorting puts the newest absence first. Example: this.date
        // 200 against another.date 100 gives -1, so this one comes first.
        if (this.date != null && another != null && another.getDate() != null && this.date.compareTo(another.getDate()) > 0)
            result = -1;
        else if (this.date != null && another != null && another.getDate() != null && this.date.compareTo(another.getDate()) < 0)
            result = 1;
        else if (this.date != null && another != null && another.getDate() == null)
            result = 1;
        else if (this.date == null && another != null && another.getDate() != null)
            result = -1;
        // A record with a null date returns -1 against one with a date, and a dated record returns
        // 1 against an undated one, so undated records sort ahead of all dated ones.
        return result;
    }

}
