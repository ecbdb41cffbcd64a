/*
 * Holds one student's record: identity, contact data, group, assigned tutor, a second contact
 * group stored in the pec fields, centre data, a tutoring flag and topic list, a badge count and
 * four bulletin status strings. Data enters through fromJson, which maps named JSON keys onto
 * setters, and leaves through toJSON and toJsonArray under the same keys. writeToParcel and
 * readFromParcel move the fields between Android components in one fixed order, and the two
 * methods must stay in step. getTutor, getPec and getCompleteName build display text from the
 * stored parts, and compareTo sorts by surnames and then name. Fields are plain mutable state with
 * no validation; nulls are allowed throughout, and JSON, parcels and display methods each handle
 * null in their own way.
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

/**
 * compareTo looks only at surnames and name, so two students with equal names compare as 0 even
 * when their ids differ; a sorted set that relies on this order would keep only one of them.
 */
public class StudentVo implements Parcelable, Comparable<StudentVo> {

    /**
     * getTutor and getPec compare the sex strings against the female code ignoring case; every
     * other value, null included, gets the "D. " prefix, and the male code is not consulted by
     * them.
     */
    public static final String JSON_FIELD_STUDENT_SEX_MALE = "H";
    public static final String JSON_FIELD_STUDENT_SEX_FEMALE = "M";
    public static final String JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_DRAFT = "DRAFT";
    public static final String JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_FINAL = "FINAL";
    /**
     * Key names shared by fromJson and toJSON; changing one changes both what is read and what is
     * written, so it must match the JSON on both ends.
     */
    private static final String JSON_FIELD_STUDENT_FAMILY_CODE = "codigoFamilia";
    private static final String JSON_FIELD_STUDENT_ID_CENTER = "idCentro";
    private static final String JSON_FIELD_STUDENT_ID_STUDENT = "idAlumno";
    private static final String JSON_FIELD_STUDENT_EXP_NUMBER = "nroExp";
    private static final String JSON_FIELD_STUDENT_PHOTO = "foto";
    private static final String JSON_FIELD_STUDENT_NAME = "nombre";
    private static final String JSON_FIELD_STUDENT_SURNAME_1 = "apellido1";
    private static final String JSON_FIELD_STUDENT_SURNAME_2 = "apellido2";
    private static final String JSON_FIELD_STUDENT_NIF = "nif";
    private static final String JSON_FIELD_STUDENT_EMAIL = "email";
    private static final String JSON_FIELD_STUDENT_SEX = "sexo";
    private static final String JSON_FIELD_STUDENT_TUTOR_ID = "tutorId";
    private static final String JSON_FIELD_STUDENT_TUTOR_NAME = "tutorName";
    private static final String JSON_FIELD_STUDENT_TUTOR_SURNAME1 = "tutorSurname1";
    private static final String JSON_FIELD_STUDENT_TUTOR_SURNAME2 = "tutorSurname2";
    /**
     * The tutor's display name is read from and written to this key, not to the tutorName key.
     */
    private static final String JSON_FIELD_STUDENT_TUTOR_PERSONAL = "tutorPersonal";
    private static final String JSON_FIELD_STUDENT_TUTOR_EMAIL = "tutorEmail";
    private static final String JSON_FIELD_STUDENT_TUTOR_PHOTO = "tutorFotoUrl";
    private static final String JSON_FIELD_STUDENT_TUTOR_SEX = "tutorsexo";
    private static final String JSON_FIELD_STUDENT_PEC_ID = "pecId";
    private static final String JSON_FIELD_STUDENT_PEC_NAME = "pecName";
    private static final String JSON_FIELD_STUDENT_PEC_SURNAME1 = "pecSurname1";
    private static final String JSON_FIELD_STUDENT_PEC_SURNAME2 = "pecSurname2";
    private static final String JSON_FIELD_STUDENT_PEC_EMAIL = "pecEmail";
    private static final String JSON_FIELD_STUDENT_PEC_SEX = "pecSexo";
    private static final String JSON_FIELD_STUDENT_PEC_PHOTO = "pecFotoUrl";
    private static final String JSON_FIELD_STUDENT_NAME_GROUP = "grupoName";
    private static final String JSON_FIELD_STUDENT_REDUCED_GROUP = "grupoReducido";
    private static final String JSON_FIELD_STUDENT_NAME_CENTER = "nombreCentro";
    private static final String JSON_FIELD_STUDENT_EMAIL_CENTER = "emailCentro";
    private static final String JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_ORDINARY = "estadoBoletinInglesOrd";
    private static final String JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_1_EVALUATION = "estadoBoletinIngles1ev";
    private static final String JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_2_EVALUATION = "estadoBoletinIngles2ev";
    private static final String JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_3_EVALUATION = "estadoBoletinIngles3ev";
    private static final String JSON_FIELD_STUDENT_IS_TUTORIA_DONE = "isTutoriaMesHecha";
    private static final String JSON_FIELD_STUDENT_TEMAS = "tutoriaTemasTratados";
    /**
     * Android calls createFromParcel to rebuild an object through the private Parcel constructor,
     * which reads fields in the order writeToParcel wrote them; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public StudentVo createFromParcel(Parcel source) {
            return new StudentVo(source);
        }

        @Override
        public StudentVo[] newArray(int size) {
            return new StudentVo[size];
        }
    };
    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Attributes
    private Long idStudent;
    private String photo;
    private String name;
    private String surname1;
    private String surname2;
    private String expNumber;
    private String nameGroup;
    private String reducedGroup;
    private String tutorName;
    private String tutorPhoto;
    private String tutorSex;
    private String tutorEmail;
    private Long pecId;
    private String pecName;
    private String pecSurname1;
    private String pecSurname2;
    private String pecEmail;
    private String pecSex;
    private String pecPhoto;
    private Long idCenter;
    private String nameCenter;
    private String emailCenter;
    private String nif;
    private String email;
    private String sex;
    private String familyCode;
    private String statusBulletin1Evaluation;
    private String statusBulletin2Evaluation;
    private String statusBulletin3Evaluation;
    private String statusBulletinOrdinary;
    /**
     * Three states: true, false, or null when the JSON value was missing or null; the parcel
     * encoding keeps all three apart.
     */
    private Boolean isTutoriaDone;
    /**
     * fromJson stores an empty list when the topics key is missing or null, and readFromParcel
     * always ends with a list, but the constructors and setTemasArray can leave it null. Parcels
     * carry it; toJSON does not write it.
     */
    private List<SuggestionsVo> temasArray;
    /**
     * No JSON key maps to this count, so it lives only in memory and in parcels; objects from
     * fromJson carry the 0 set by the no-arg constructor, while the full constructor leaves it
     * null.
     */
    private Integer numBadge;

    // --------------------------------------------------------------------------------------------------------------------------------------------
    // Constructor

    public StudentVo() {
        this.idStudent = null;
        this.photo = null;
        this.name = null;
        this.surname1 = null;
        this.surname2 = null;
        this.nameGroup = null;
        this.reducedGroup = null;
        this.tutorName = null;
        this.tutorPhoto = null;
        this.tutorSex = null;
        this.tutorEmail = null;
        this.pecId = null;
        this.pecName = null;
        this.pecSurname1 = null;
        this.pecSurname2 = null;
        this.pecEmail = null;
        this.pecSex = null;
        this.pecPhoto = null;
        this.idCenter = null;
        this.nameCenter = null;
        this.emailCenter = null;
        this.nif = null;
        this.email = null;
        this.sex = null;
        this.familyCode = null;
        this.isTutoriaDone = null;
        this.temasArray = null;
        this.statusBulletin1Evaluation = null;
        this.statusBulletin2Evaluation = null;
        this.statusBulletin3Evaluation = null;
        this.statusBulletinOrdinary = null;

        this.numBadge = 0;
    }

    /**
     * Sets every field from its argument except numBadge, which keeps its field default of null.
     * The argument order differs from the field order: statusBulletinOrdinary comes before the
     * three evaluation statuses.
     */
    public StudentVo(Long idStudent, String photo, String name, String surname1, String surname2, String expNumber, String nameGroup, String reducedGroup, String tutorName,
                     String tutorPhoto, String tutorSex, String tutorEmail, Long pecId, String pecName, String pecSurname1, String pecSurname2,
                     String pecEmail, String pecSex, String pecPhoto, Long idCenter, String nameCenter, String emailCenter, String nif, String email, String sex, String familyCode, Boolean isTutoriaDone,
                     List<SuggestionsVo> temasArray, String statusBulletinOrdinary, String statusBulletin1Evaluation, String statusBulletin2Evaluation, String statusBulletin3Evaluation) {

        this.idStudent = idStudent;
        this.photo = photo;
        this.name = name;
        this.surname1 = surname1;
        this.surname2 = surname2;
        this.expNumber = expNumber;
        this.nameGroup = nameGroup;
        this.reducedGroup = reducedGroup;
        this.tutorName = tutorName;
        this.tutorPhoto = tutorPhoto;
        this.tutorSex = tutorSex;
        this.tutorEmail = tutorEmail;
        this.pecId = pecId;
        this.pecName = pecName;
        this.pecSurname1 = pecSurname1;
        this.pecSurname2 = pecSurname2;
        this.pecEmail = pecEmail;
        this.pecSex = pecSex;
        this.pecPhoto = pecPhoto;
        this.idCenter = idCenter;
        this.nameCenter = nameCenter;
        this.emailCenter = emailCenter;
        this.nif = nif;
        this.email = email;
        this.sex = sex;
        this.familyCode = familyCode;
        this.isTutoriaDone = isTutoriaDone;
        this.temasArray = temasArray;
        this.statusBulletin1Evaluation = statusBulletin1Evaluation;
        this.statusBulletin2Evaluation = statusBulletin2Evaluation;
        this.statusBulletin3Evaluation = statusBulletin3Evaluation;
        this.statusBulletinOrdinary = statusBulletinOrdinary;
    }


    // --------------------------------------------------------------------------------------------------------------------------------------------
    // JSON READ AND WRITE


    public static StudentVo fromJson(JSONObject object) {

        // Builds one student from a JSON object. It returns null for a null or empty object and
        // for any object whose parse throws, so callers get either a fully populated student or
        // null, never a partial one.
        StudentVo item = null;
        StudentVo studentVo;
        String cadena;
        Boolean isTutoriaDone;
        JSONArray temas;

        // The length check rejects "{}", which would otherwise produce an all-null student.
        if (object != null && object.length() > 0) {
            try {

                // Starting from the no-arg constructor means numBadge is 0 and expNumber null
                // unless the keys below set them.
                studentVo = new StudentVo();
                // isNull is true both for a missing key and for an explicit JSON null, so each
                // field maps either case to null instead of letting the get call throw on a
                // missing key.
                studentVo.setFamilyCode(object.isNull(JSON_FIELD_STUDENT_FAMILY_CODE) ? null : object.getString(JSON_FIELD_STUDENT_FAMILY_CODE));
                // getLong throws when the value cannot be read as a number; the catch below then
                // drops the whole student, not just this field.
                studentVo.setIdCenter(object.isNull(JSON_FIELD_STUDENT_ID_CENTER) ? null : object.getLong(JSON_FIELD_STUDENT_ID_CENTER));
                studentVo.setNameCenter(object.isNull(JSON_FIELD_STUDENT_NAME_CENTER) ? null : object.getString(JSON_FIELD_STUDENT_NAME_CENTER));
                studentVo.setEmailCenter(object.isNull(JSON_FIELD_STUDENT_EMAIL_CENTER) ? null : object.getString(JSON_FIELD_STUDENT_EMAIL_CENTER));
                studentVo.setIdStudent(object.isNull(JSON_FIELD_STUDENT_ID_STUDENT) ? null : object.getLong(JSON_FIELD_STUDENT_ID_STUDENT));
                studentVo.setPhoto(object.isNull(JSON_FIELD_STUDENT_PHOTO) ? null : object.getString(JSON_FIELD_STUDENT_PHOTO));
                studentVo.setExpNumber(object.isNull(JSON_FIELD_STUDENT_EXP_NUMBER) ? null : object.getString(JSON_FIELD_STUDENT_EXP_NUMBER));
                studentVo.setName(object.isNull(JSON_FIELD_STUDENT_NAME) ? null : object.getString(JSON_FIELD_STUDENT_NAME));
                studentVo.setSurname1(object.isNull(JSON_FIELD_STUDENT_SURNAME_1) ? null : object.getString(JSON_FIELD_STUDENT_SURNAME_1));
                studentVo.setSurname2(object.isNull(JSON_FIELD_STUDENT_SURNAME_2) ? null : object.getString(JSON_FIELD_STUDENT_SURNAME_2));
                studentVo.setNif(object.isNull(JSON_FIELD_STUDENT_NIF) ? null : object.getString(JSON_FIELD_STUDENT_NIF));
                studentVo.setEmail(object.isNull(JSON_FIELD_STUDENT_EMAIL) ? null : object.getString(JSON_FIELD_STUDENT_EMAIL));
                studentVo.setSex(object.isNull(JSON_FIELD_STUDENT_SEX) ? null : object.getString(JSON_FIELD_STUDENT_SEX));
                studentVo.setTutorName(object.isNull(JSON_FIELD_STUDENT_TUTOR_PERSONAL) ? null : object.getString(JSON_FIELD_STUDENT_TUTOR_PERSONAL));
                studentVo.setTutorPhoto(object.isNull(JSON_FIELD_STUDENT_TUTOR_PHOTO) ? null : object.getString(JSON_FIELD_STUDENT_TUTOR_PHOTO));
                studentVo.setTutorSex(object.isNull(JSON_FIELD_STUDENT_TUTOR_SEX) ? null : object.getString(JSON_FIELD_STUDENT_TUTOR_SEX));
                studentVo.setTutorEmail(object.isNull(JSON_FIELD_STUDENT_TUTOR_EMAIL) ? null : object.getString(JSON_FIELD_STUDENT_TUTOR_EMAIL));

                studentVo.setPecId(object.isNull(JSON_FIELD_STUDENT_PEC_ID) ? null : object.getLong(JSON_FIELD_STUDENT_PEC_ID));
                studentVo.setPecName(object.isNull(JSON_FIELD_STUDENT_PEC_NAME) ? null : object.getString(JSON_FIELD_STUDENT_PEC_NAME));
                studentVo.setPecSurname1(object.isNull(JSON_FIELD_STUDENT_PEC_SURNAME1) ? null : object.getString(JSON_FIELD_STUDENT_PEC_SURNAME1));
                studentVo.setPecSurname2(object.isNull(JSON_FIELD_STUDENT_PEC_SURNAME2) ? null : object.getString(JSON_FIELD_STUDENT_PEC_SURNAME2));
                studentVo.setPecEmail(object.isNull(JSON_FIELD_STUDENT_PEC_EMAIL) ? null : object.getString(JSON_FIELD_STUDENT_PEC_EMAIL));
                studentVo.setPecSex(object.isNull(JSON_FIELD_STUDENT_PEC_SEX) ? null : object.getString(JSON_FIELD_STUDENT_PEC_SEX));
                studentVo.setPecPhoto(object.isNull(JSON_FIELD_STUDENT_PEC_PHOTO) ? null : object.getString(JSON_FIELD_STUDENT_PEC_PHOTO));

                studentVo.setNameGroup(object.isNull(JSON_FIELD_STUDENT_NAME_GROUP) ? null : object.getString(JSON_FIELD_STUDENT_NAME_GROUP));
                studentVo.setReducedGroup(object.isNull(JSON_FIELD_STUDENT_REDUCED_GROUP) ? null : object.getString(JSON_FIELD_STUDENT_REDUCED_GROUP));

                // Kept as a boxed Boolean so a missing or null value stays null instead of
                // becoming false; a value getBoolean cannot read throws and fails the whole
                // object.
                isTutoriaDone = object.isNull(JSON_FIELD_STUDENT_IS_TUTORIA_DONE) ? null : object.getBoolean(JSON_FIELD_STUDENT_IS_TUTORIA_DONE);
                studentVo.setTutoriaDone(isTutoriaDone);


                // The array is handed to SuggestionsVo.fromJson; when the key is missing or null
                // an empty list is stored, so this path does not leave the field null.
                temas = object.isNull(JSON_FIELD_STUDENT_TEMAS) ? null : object.getJSONArray(JSON_FIELD_STUDENT_TEMAS);
                if (temas != null) {
                    studentVo.setTemasArray(SuggestionsVo.fromJson(temas));
                } else {
                    studentVo.setTemasArray(new ArrayList<SuggestionsVo>());
                }

                // The four bulletin statuses are copied as raw strings, with no check against the
                // DRAFT and FINAL constants.
                cadena = object.isNull(JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_1_EVALUATION) ? null : object.getString(JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_1_EVALUATION);
                studentVo.setStatusBulletin1Evaluation(cadena);

                cadena = object.isNull(JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_2_EVALUATION) ? null : object.getString(JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_2_EVALUATION);
                studentVo.setStatusBulletin2Evaluation(cadena);

                cadena = object.isNull(JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_3_EVALUATION) ? null : object.getString(JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_3_EVALUATION);
                studentVo.setStatusBulletin3Evaluation(cadena);

                cadena = object.isNull(JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_ORDINARY) ? null : object.getString(JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_ORDINARY);
                studentVo.setStatusBulletinOrdinary(cadena);

                // Reached only after every field has parsed, which keeps a half-built object from
                // being returned.
                item = studentVo;

            } catch (JSONException e) {
                // The exception is printed and swallowed; item is still null at this point, so the
                // method returns null.
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Converts each array element to a student, in order. A null or empty array gives an empty
     * list, and any element that is not a JSON object makes the whole result null. Elements that
     * fromJson rejects stay in the list as null entries, so positions match the array. Example:
     * [{"idAlumno":1},{}] gives two entries, a student with id 1 and then null.
     */
    public static List<StudentVo> fromJson(JSONArray array) {
        List<StudentVo> list;
        StudentVo student;
        // Created before the null check, so a null array yields an empty list rather than null.
        list = new ArrayList<StudentVo>();
        if (array != null) {
            try {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // getJSONObject throws for an element that is not an object, which ends
                        // the loop and discards the list in the catch below.
                        student = fromJson(array.getJSONObject(i));
                        list.add(student);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Entries already collected are dropped; callers must handle a null list as well
                // as null entries inside a list.
                list = null;
            }
        }
        return list;
    }

    /**
     * Serializes each student with toJSON into a new array. A null or empty list gives an empty
     * array, and a JSONException from one item is printed and skips only that item, leaving the
     * rest in place.
     */
    public static JSONArray toJsonArray(List<StudentVo> list) {
        JSONArray array;
        array = new JSONArray();
        if (list != null && list.size() > 0) {
            for (StudentVo item : list) {
                try {
                    array.put(item.toJSON());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * Writes every field except temasArray and numBadge. A null field is written as
     * JSONObject.NULL, so the key is present with a null value, and fromJson reads it back as
     * null. The throws clause never fires from here, because the exception is caught inside and
     * null is returned.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        try {
            // Uses the same keys as fromJson, so this output fed back to fromJson gives the same
            // values for these fields.
            object.put(JSON_FIELD_STUDENT_FAMILY_CODE, this.familyCode == null ? JSONObject.NULL : this.familyCode);
            object.put(JSON_FIELD_STUDENT_ID_CENTER, this.idCenter == null ? JSONObject.NULL : this.idCenter);
            object.put(JSON_FIELD_STUDENT_NAME_CENTER, this.nameCenter == null ? JSONObject.NULL : this.nameCenter);
            object.put(JSON_FIELD_STUDENT_EMAIL_CENTER, this.emailCenter == null ? JSONObject.NULL : this.emailCenter);
            object.put(JSON_FIELD_STUDENT_ID_STUDENT, this.idStudent == null ? JSONObject.NULL : this.idStudent);

            // expNumber is the only field left out completely when null instead of being written
            // as NULL; fromJson treats a missing key like a null one, so a round trip still gives
            // null.
            if (this.expNumber != null) {
                object.put(JSON_FIELD_STUDENT_EXP_NUMBER, this.expNumber == null ? JSONObject.NULL : this.expNumber);
            }

            object.put(JSON_FIELD_STUDENT_PHOTO, this.photo == null ? JSONObject.NULL : this.photo);
            object.put(JSON_FIELD_STUDENT_NAME, this.name == null ? JSONObject.NULL : this.name);

            object.put(JSON_FIELD_STUDENT_SURNAME_1, this.surname1 == null ? JSONObject.NULL : this.surname1);
            object.put(JSON_FIELD_STUDENT_SURNAME_2, this.surname2 == null ? JSONObject.NULL : this.surname2);

            object.put(JSON_FIELD_STUDENT_NIF, this.nif == null ? JSONObject.NULL : this.nif);
            object.put(JSON_FIELD_STUDENT_EMAIL, this.email == null ? JSONObject.NULL : this.email);

            object.put(JSON_FIELD_STUDENT_SEX, this.sex == null ? JSONObject.NULL : this.sex);
            // Written under tutorPersonal, the same key fromJson reads the tutor name from.
            object.put(JSON_FIELD_STUDENT_TUTOR_PERSONAL, this.tutorName == null ? JSONObject.NULL : this.tutorName);
            object.put(JSON_FIELD_STUDENT_TUTOR_PHOTO, this.tutorPhoto == null ? JSONObject.NULL : this.tutorPhoto);
            object.put(JSON_FIELD_STUDENT_TUTOR_SEX, this.tutorSex == null ? JSONObject.NULL : this.tutorSex);
            object.put(JSON_FIELD_STUDENT_TUTOR_EMAIL, this.tutorEmail == null ? JSONObject.NULL : this.tutorEmail);

            object.put(JSON_FIELD_STUDENT_PEC_ID, this.pecId == null ? JSONObject.NULL : this.pecId);
            object.put(JSON_FIELD_STUDENT_PEC_NAME, this.pecName == null ? JSONObject.NULL : this.pecName);
            object.put(JSON_FIELD_STUDENT_PEC_SURNAME1, this.pecSurname1 == null ? JSONObject.NULL : this.pecSurname1);
            object.put(JSON_FIELD_STUDENT_PEC_SURNAME2, this.pecSurname2 == null ? JSONObject.NULL : this.pecSurname2);
            object.put(JSON_FIELD_STUDENT_PEC_SEX, this.pecSex == null ? JSONObject.NULL : this.pecSex);
            object.put(JSON_FIELD_STUDENT_PEC_EMAIL, this.pecEmail == null ? JSONObject.NULL : this.pecEmail);
            object.put(JSON_FIELD_STUDENT_PEC_PHOTO, this.pecPhoto == null ? JSONObject.NULL : this.pecPhoto);

            object.put(JSON_FIELD_STUDENT_NAME_GROUP, this.nameGroup == null ? JSONObject.NULL : this.nameGroup);
            object.put(JSON_FIELD_STUDENT_REDUCED_GROUP, this.reducedGroup == null ? JSONObject.NULL : this.reducedGroup);

            object.put(JSON_FIELD_STUDENT_IS_TUTORIA_DONE, this.isTutoriaDone == null ? JSONObject.NULL : this.isTutoriaDone);

            object.put(JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_1_EVALUATION, this.statusBulletin1Evaluation == null ? JSONObject.NULL : this.statusBulletin1Evaluation);
            object.put(JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_2_EVALUATION, this.statusBulletin2Evaluation == null ? JSONObject.NULL : this.statusBulletin2Evaluation);
            object.put(JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_3_EVALUATION, this.statusBulletin3Evaluation == null ? JSONObject.NULL : this.statusBulletin3Evaluation);
            object.put(JSON_FIELD_STUDENT_STATUS_BULLETIN_ENGLISH_ORDINARY, this.statusBulletinOrdinary == null ? JSONObject.NULL : this.statusBulletinOrdinary);

        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put leaves the caller with null rather than an exception or a partly filled
            // object.
            object = null;
        }
        return object;
    }

//----------------------------------------------------------------------------------------------------------------------------------------------
// PARCELABLE

    private StudentVo(Parcel in) {
        // Only Object's constructor runs, not the no-arg one, so numBadge is not preset to 0;
        // every field, numBadge included, comes from readFromParcel.
        super();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Writes fields in a fixed order that readFromParcel mirrors exactly; adding, removing or
     * reordering a write without the same change there shifts every later read. writeLong and
     * writeInt cannot carry null, so nullable numbers and the Boolean use MAX_VALUE as a null
     * marker, while writeString carries null itself.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Example: a null id is written as Long.MAX_VALUE and read back as null. A real id equal
        // to Long.MAX_VALUE cannot be told apart from the marker and also comes back as null.
        dest.writeLong(this.idStudent != null ? this.idStudent : Long.MAX_VALUE);
        dest.writeString(this.photo);
        dest.writeString(this.name);
        dest.writeString(this.surname1);
        dest.writeString(this.surname2);
        dest.writeString(this.expNumber);
        dest.writeString(this.nameGroup);
        dest.writeString(this.reducedGroup);

        dest.writeString(this.tutorName);
        dest.writeString(this.tutorPhoto);
        dest.writeString(this.tutorSex);
        dest.writeString(this.tutorEmail);

        dest.writeLong(this.pecId != null ? this.pecId : Long.MAX_VALUE);
        dest.writeString(this.pecName);
        dest.writeString(this.pecSurname1);
        dest.writeString(this.pecSurname2);
        // The getter returns the pecEmail field directly, so this writes the same value as the
        // field.
        dest.writeString(this.getPecEmail());
        dest.writeString(this.pecSex);
        dest.writeString(this.pecPhoto);

        dest.writeLong(this.idCenter != null ? this.idCenter : Long.MAX_VALUE);
        dest.writeString(this.nameCenter);
        dest.writeString(this.emailCenter);

        dest.writeString(this.nif);
        dest.writeString(this.email);

        dest.writeString(this.sex);
        dest.writeString(this.familyCode);

        // Encoded as 1 for true, 0 for false and Integer.MAX_VALUE for null.
        dest.writeInt(this.isTutoriaDone != null ? (this.isTutoriaDone ? 1 : 0) : Integer.MAX_VALUE);

        dest.writeString(this.statusBulletin1Evaluation);
        dest.writeString(this.statusBulletin2Evaluation);
        dest.writeString(this.statusBulletin3Evaluation);
        dest.writeString(this.statusBulletinOrdinary);

        // A null count is written as Integer.MAX_VALUE and read back as null; the 0 from the
        // no-arg constructor passes through unchanged.
        dest.writeInt(this.numBadge != null ? this.numBadge : Integer.MAX_VALUE);

        // Written last, after all scalar fields; reading it back depends on SuggestionsVo's own
        // writeToParcel and CREATOR agreeing with each other.
        dest.writeTypedList(temasArray);

    }

    /**
     * Reads in the exact order writeToParcel wrote and turns each MAX_VALUE marker back into null.
     */
    private void readFromParcel(Parcel in) {

        long longDummy;
        idStudent = in.readLong();
        // The comparison unboxes the value just read, and a match with the marker replaces it with
        // null.
        idStudent = idStudent == Long.MAX_VALUE ? null : idStudent;
        photo = in.readString();
        name = in.readString();
        surname1 = in.readString();
        surname2 = in.readString();
        expNumber = in.readString();
        nameGroup = in.readString();
        this.reducedGroup = in.readString();

        this.tutorName = in.readString();
        this.tutorPhoto = in.readString();
        this.tutorSex = in.readString();
        this.tutorEmail = in.readString();

        // A primitive temporary holds the raw value so the marker test happens before the value is
        // boxed into the field.
        longDummy = in.readLong();
        this.pecId = longDummy != Long.MAX_VALUE ? longDummy : null;
        this.pecName = in.readString();
        this.pecSurname1 = in.readString();
        this.pecSurname2 = in.readString();
        this.pecEmail = in.readString();
        this.pecSex = in.readString();
        this.pecPhoto = in.readString();

        longDummy = in.readLong();
        this.idCenter = longDummy != Long.MAX_VALUE ? longDummy : null;
        this.nameCenter = in.readString();
        this.emailCenter = in.readString();
        this.nif = in.readString();
        this.email = in.readString();
        this.sex = in.readString();
        this.familyCode = in.readString();

        int intDummy = in.readInt();
        // Any int other than 1 and the marker reads as false, so only the marker restores null.
        this.isTutoriaDone = intDummy == Integer.MAX_VALUE ? null : (intDummy == 1);

        this.statusBulletin1Evaluation = in.readString();
        this.statusBulletin2Evaluation = in.readString();
        this.statusBulletin3Evaluation = in.readString();
        this.statusBulletinOrdinary = in.readString();

        intDummy = in.readInt();
        this.numBadge = intDummy != Integer.MAX_VALUE ? intDummy : null;

        // readTypedList fills a list the caller supplies instead of returning one, so a list must
        // exist first. On the Parcel constructor path the field is still null here, so an empty
        // list is created each time.
        if (temasArray == null) {
            temasArray = new ArrayList<SuggestionsVo>();
        }

        in.readTypedList(temasArray, SuggestionsVo.CREATOR);
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------
    // METODOS GET Y SET


    public Long getIdStudent() {
        return idStudent;
    }

    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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

    public String getExpNumber() {
        return expNumber;
    }

    public void setExpNumber(String expNumber) {
        this.expNumber = expNumber;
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

    /**
     * Returns "" when tutorName is null; otherwise it returns a prefix chosen by tutorSex followed
     * by the name. Example: tutorName "A" with tutorSex "m" gives "Dña. A", and tutorSex "H" or
     * null gives "D. A".
     */
    public String getTutor() {
        StringBuilder item = new StringBuilder();
        if (this.tutorName != null) {
            // The null check comes first, so a missing sex falls to the "D. " branch instead of
            // throwing.
            if (getTutorSex() != null && getTutorSex().equalsIgnoreCase(JSON_FIELD_STUDENT_SEX_FEMALE)) {
                item.append("Dña. ");
            } else {
                item.append("D. ");
            }
            item.append(this.tutorName);
        }
        return item.toString();
    }

    /**
     * Private, unlike the other getters; getTutor is the public getter that returns this name with
     * its prefix.
     */
    private String getTutorName() {
        return this.tutorName;
    }

    public void setTutorName(String tutorName) {
        this.tutorName = tutorName;
    }

    public String getTutorPhoto() {
        return tutorPhoto;
    }

    public void setTutorPhoto(String tutorPhoto) {
        this.tutorPhoto = tutorPhoto;
    }

    public String getTutorSex() {
        return tutorSex;
    }

    public void setTutorSex(String tutorSex) {
        this.tutorSex = tutorSex;
    }

    public Long getPecId() {
        return pecId;
    }

    public void setPecId(Long pecId) {
        this.pecId = pecId;
    }

    /**
     * Unlike getTutor, this always adds a prefix and does not skip null parts; StringBuilder
     * appends a null String as the text "null". Example: pecSurname1 "S1", pecSurname2 "S2",
     * pecName "N" and pecSex "M" give "Dña. S1 S2,  N", with two spaces after the comma.
     */
    public String getPec() {
        StringBuilder item = new StringBuilder();
        if (getPecSex() != null && getPecSex().equalsIgnoreCase(JSON_FIELD_STUDENT_SEX_FEMALE)) {
            item.append("Dña. ");
        } else {
            item.append("D. ");
        }
        item.append(getPecSurname1()).append(" ").append(getPecSurname2()).append(",  ").append(getPecName());
        return item.toString();
    }

    public String getPecName() {
        return pecName;
    }

    public void setPecName(String pecName) {
        this.pecName = pecName;
    }

    public String getPecSurname1() {
        return pecSurname1;
    }

    public void setPecSurname1(String pecSurname1) {
        this.pecSurname1 = pecSurname1;
    }

    public String getPecSurname2() {
        return pecSurname2;
    }

    public void setPecSurname2(String pecSurname2) {
        this.pecSurname2 = pecSurname2;
    }

    public String getPecEmail() {
        return pecEmail;
    }

    public void setPecEmail(String pecEmail) {
        this.pecEmail = pecEmail;
    }

    public String getPecSex() {
        return pecSex;
    }

    public void setPecSex(String pecSex) {
        this.pecSex = pecSex;
    }

    public String getPecPhoto() {
        return pecPhoto;
    }

    public void setPecPhoto(String pecPhoto) {
        this.pecPhoto = pecPhoto;
    }

    public Long getIdCenter() {
        return idCenter;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    public String getNameCenter() {
        return nameCenter;
    }

    public void setNameCenter(String nameCenter) {
        this.nameCenter = nameCenter;
    }

    public String getEmailCenter() {
        return emailCenter;
    }

    public void setEmailCenter(String emailCenter) {
        this.emailCenter = emailCenter;
    }

    public String getNif() {
        return nif;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    public String getTutorEmail() {
        return tutorEmail;
    }

    public void setTutorEmail(String tutorEmail) {
        this.tutorEmail = tutorEmail;
    }

    public String getStatusBulletin1Evaluation() {
        return statusBulletin1Evaluation;
    }

    public void setStatusBulletin1Evaluation(String statusBulletin1Evaluation) {
        this.statusBulletin1Evaluation = statusBulletin1Evaluation;
    }

    public String getStatusBulletin2Evaluation() {
        return statusBulletin2Evaluation;
    }

    public void setStatusBulletin2Evaluation(String statusBulletin2Evaluation) {
        this.statusBulletin2Evaluation = statusBulletin2Evaluation;
    }

    public String getStatusBulletin3Evaluation() {
        return statusBulletin3Evaluation;
    }

    public void setStatusBulletin3Evaluation(String statusBulletin3Evaluation) {
        this.statusBulletin3Evaluation = statusBulletin3Evaluation;
    }

    public String getStatusBulletinOrdinary() {
        return statusBulletinOrdinary;
    }

    public void setStatusBulletinOrdinary(String statusBulletinOrdinary) {
        this.statusBulletinOrdinary = statusBulletinOrdinary;
    }

    public Integer getNumBadge() {
        return numBadge;
    }

    public void setNumBadge(Integer numBadge) {
        this.numBadge = numBadge;
    }

    /**
     * Builds "surname1 surname2, name" and adds a separator only when text already comes before
     * it, so missing parts leave no stray punctuation. Examples: S1, S2 and N give "S1 S2, N"; a
     * null surname1 gives "S2, N"; only a name gives "N"; all null gives "".
     */
    public String getCompleteName() {
        StringBuilder item;
        item = new StringBuilder();
        if (this.surname1 != null) {
            if (item.length() > 0) {
                item.append("");
            }
            item.append(this.surname1);
        }
        if (this.surname2 != null) {
            if (item.length() > 0) {
                item.append(" ");
            }
            item.append(this.surname2);
        }
        if (this.name != null) {
            if (item.length() > 0) {
                item.append(", ");
            }
            item.append(this.name);
        }
        return item.toString();
    }

    /**
     * Can return null when the state is unknown; a caller that unboxes it in a condition must
     * check for null first.
     */
    public Boolean getTutoriaDone() {
        return isTutoriaDone;
    }

    public void setTutoriaDone(Boolean tutoriaDone) {
        isTutoriaDone = tutoriaDone;
    }

    public List<SuggestionsVo> getTemasArray() {
        return temasArray;
    }

    /**
     * The list is stored as given, not copied, so later changes made through the caller's
     * reference show up here.
     */
    public void setTemasArray(List<SuggestionsVo> temasArray) {
        this.temasArray = temasArray;
    }

    /**
     * Includes every field except temasArray; null values print as the text "null".
     */
    @Override
    public String toString() {
        return "StudentVo{" +
                "idStudent=" + idStudent +
                ", photo='" + photo + '\'' +
                ", name='" + name + '\'' +
                ", surname1='" + surname1 + '\'' +
                ", surname2='" + surname2 + '\'' +
                ", expNumber='" + expNumber + '\'' +
                ", nameGroup='" + nameGroup + '\'' +
                ", reducedGroup='" + reducedGroup + '\'' +
                ", tutorName='" + tutorName + '\'' +
                ", tutorPhoto='" + tutorPhoto + '\'' +
                ", tutorSex='" + tutorSex + '\'' +
                ", tutorEmail='" + tutorEmail + '\'' +
                ", pecId=" + pecId +
                ", pecName='" + pecName + '\'' +
                ", pecSurname1='" + pecSurname1 + '\'' +
                ", pecSurname2='" + pecSurname2 + '\'' +
                ", pecEmail='" + pecEmail + '\'' +
                ", pecSex='" + pecSex + '\'' +
                ", pecPhoto='" + pecPhoto + '\'' +
                ", idCenter=" + idCenter +
                ", nameCenter='" + nameCenter + '\'' +
                ", emailCenter='" + emailCenter + '\'' +
                ", nif='" + nif + '\'' +
                ", email='" + email + '\'' +
                ", sex='" + sex + '\'' +
                ", familyCode='" + familyCode + '\'' +
                ", statusBulletin1Evaluation='" + statusBulletin1Evaluation + '\'' +
                ", statusBulletin2Evaluation='" + statusBulletin2Evaluation + '\'' +
                ", statusBulletin3Evaluation='" + statusBulletin3Evaluation + '\'' +
                ", statusBulletinOrdinary='" + statusBulletinOrdinary + '\'' +
                ", isTutoriaDone='" + isTutoriaDone + '\'' +
                ", numBadge=" + numBadge +
                '}';
    }

    /**
     * Orders by surname1, then surname2, then name. The next field is tried only when the current
     * one compares equal; a null field sorts before any text. Returns 0 when no
     * field decides the order.
     */
    @Override
    public int compareTo(StudentVo another) {

        int result = 0;
        // A null argument skips all comparisons and returns 0, so it ranks equal to any student
        // rather than before or after.
        if (another != null) {
            result = compareField(this.surname1, another.getSurname1());
            if (result == 0) {
                result = compareField(this.surname2, another.getSurname2());
            }
            if (result == 0) {
                result = compareField(this.name, another.getName());
            }
        }
        return result;
    }

    /**
     * Orders nulls first: both null give 0, a null only in a gives -1, and a null only in b gives
     * 1.
     */
    private static int compareField(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // NFD splits an accented letter into its base letter plus a combining mark, so "Ávila"
        // starts with 'A' and sorts among the A names. Without this step, 'Á' has a code point
        // above 'Z' and "Ávila" would sort after "Zamora". Case is then ignored character by
        // character.
        return Normalizer.normalize(a, Normalizer.Form.NFD).compareToIgnoreCase(Normalizer.normalize(b, Normalizer.Form.NFD));
    }
}
