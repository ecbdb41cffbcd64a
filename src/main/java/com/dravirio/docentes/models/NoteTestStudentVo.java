package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className           NoteTestStudentVo
 * @description         Represents the note per test and per every student extracted from the database,
 *                      only the fields needed for the module Gestion por notas per student, defined by VO(Value Object)
 */
public class NoteTestStudentVo implements Parcelable {

    /**
     * One student's mark on one test, flattened into a single row: seven student fields followed
     * by seven test fields. Every field is nullable. Converts to and from JSON with the keys
     * below, and to and from a Parcel.
     */
    private Long idStudent;                 //identifier of the student
    private String nameStudent;             //name of the student
    private String surname1Student;         //surname 1 of the student
    private String surname2Student;         //surname 2 of the student
    private String photoStudent;            //url of the photo of the student
    private String groupName;               //name of the group who belongs the student
    private String groupReduced;            //reduced name of the group who belongs the student
    private Long idTest;                    //identifier of the test
    private String titleTest;               //title of the test
    private String nameTest;                //name of the test
    private Double weightTest;              //the weight of the test over the rating
    private Double noteTest;                //note
    private Long date;                      //date of the note
    private Long idConfigurationSubject;    //identifier of the configurationSubject

    //Json
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_ID_STUDENT = "idAlumno";
    /**
     * fromJson and toJSON both use these keys, so changing one breaks that field in both
     * directions. idTest maps to "idMateriaSubConf" and idConfigurationSubject to "idMateriaConf".
     * The two ids are easy to swap by mistake.
     */
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_NAME_STUDENT = "nombreAlumno";
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_SURNAME_STUDENT_1 = "apellido1Alumno";
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_SURNAME_STUDENT_2 = "apellido2Alumno";
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_PHOTO_STUDENT = "foto";
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_GROUP_NAME = "grupoName";
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_GROUP_REDUCED = "grupoReducido";
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_ID_TEST = "idMateriaSubConf";
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_TITLE_TEST = "titulo";
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_NAME_TEST = "nombre";
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_WEIGHT_TEST = "peso";
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_NOTE = "nota";
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_DATE = "fxPrueba";
    private static final String JSON_FIELD_NOTE_TEST_STUDENT_ID_CONFIGURATION_SUBJECT = "idMateriaConf";

    /**
     * 
     * @methodname          NoteTestStudentVo
     * @description         Constructor of the class
     * @param 
     * @return 
     */
    public NoteTestStudentVo(){

        // Same state as the field defaults. fromJson starts from this and fills every field,
        // including the ones it sets to null.
        this.idStudent = null;
        this.nameStudent = null;
        this.surname1Student = null;
        this.surname2Student = null;
        this.photoStudent = null;
        this.groupName = null;
        this.groupReduced = null;
        this.idTest = null;
        this.titleTest = null;
        this.nameTest = null;
        this.weightTest = null;
        this.noteTest = null;
        this.date = null;
        this.idConfigurationSubject = null;
    }

    /**
     *
     * @methodname          NoteTestStudentVo
     * @description         Constructor of the class
     * @param idStudent                 identifier of the student
     * @param nameStudent               name of the student
     * @param surname1Student           surname 1 of the student
     * @param surname2Student           surname 2 of the student
     * @param photoStudent              photo url of the student
     * @param groupName                 name of the group who belongs to the student
     * @param groupReduced              reduced name of the group who belongs to the student
     * @param idTest                    identifier of the test
     * @param titleTest                 title of the test
     * @param nameTest                  name of the test
     * @param weightTest                weight of the test over the rating
     * @param noteTest                  value of the mark
     * @param date                      date of the mark
     * @param idConfigurationSubject    identifier of the configurationSubject
     * @return
     */
    public NoteTestStudentVo(Long idStudent, String nameStudent, String surname1Student, String surname2Student, String photoStudent,
                      String groupName, String groupReduced, Long idTest, String titleTest, String nameTest,
                      Double weightTest, Double noteTest, Long date, Long idConfigurationSubject){

        // Arguments map one to one onto the fields in declaration order. All fourteen are stored
        // as given, nulls included.
        this.idStudent = idStudent;
        this.nameStudent = nameStudent;
        this.surname1Student = surname1Student;
        this.surname2Student = surname2Student;
        this.photoStudent = photoStudent;
        this.groupName = groupName;
        this.groupReduced = groupReduced;
        this.idTest = idTest;
        this.titleTest = titleTest;
        this.nameTest = nameTest;
        this.weightTest = weightTest;
        this.noteTest = noteTest;
        this.date = date;
        this.idConfigurationSubject = idConfigurationSubject;
    }

    /**
     *
     * @methodname          fromJson
     * @description         Return the object NoteTestStudentVo from a JSonObject passed.
     * @param jsonNoteTestStudent    JSonObject that contains all data to create and object NoteTestStudentVo.
     * @return noteTestStudentVo object filled with the data obtained by the JSonObject passed. Null if the parameter is null or empty, or on a parse error
     */
    public static NoteTestStudentVo fromJson(JSONObject jsonNoteTestStudent){

        // An empty object yields null, not an instance with every field null.
        if(jsonNoteTestStudent == null || jsonNoteTestStudent.length() <= 0){
            return null;
        }
        NoteTestStudentVo noteTestStudentVo = null;

        try {

            noteTestStudentVo = new NoteTestStudentVo();

            // isNull is true both for a missing key and for an explicit JSON null; either becomes
            // a null field. A present value that can't be read as the required type throws. The
            // catch below then discards the whole object, not just that field.
            noteTestStudentVo.setIdStudent(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_ID_STUDENT)? null : jsonNoteTestStudent.getLong(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_ID_STUDENT ));
            noteTestStudentVo.setNameStudent(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_NAME_STUDENT)? null : jsonNoteTestStudent.getString(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_NAME_STUDENT));
            noteTestStudentVo.setSurname1Student(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_SURNAME_STUDENT_1)? null : jsonNoteTestStudent.getString(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_SURNAME_STUDENT_1));
            noteTestStudentVo.setSurname2Student(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_SURNAME_STUDENT_2)? null : jsonNoteTestStudent.getString(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_SURNAME_STUDENT_2));
            noteTestStudentVo.setPhotoStudent(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_PHOTO_STUDENT)? null : jsonNoteTestStudent.getString(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_PHOTO_STUDENT));
            noteTestStudentVo.setGroupName(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_GROUP_NAME)? null : jsonNoteTestStudent.getString(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_GROUP_NAME));
            noteTestStudentVo.setGroupReduced(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_GROUP_REDUCED)? null : jsonNoteTestStudent.getString(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_GROUP_REDUCED));
            noteTestStudentVo.setIdTest(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_ID_TEST)? null : jsonNoteTestStudent.getLong(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_ID_TEST));
            noteTestStudentVo.setTitleTest(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_TITLE_TEST)? null : jsonNoteTestStudent.getString(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_TITLE_TEST));
            noteTestStudentVo.setNameTest(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_NAME_TEST)? null : jsonNoteTestStudent.getString(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_NAME_TEST));
            // Weight and note are read as double, so an integer 7 in the JSON becomes 7.0.
            noteTestStudentVo.setWeightTest(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_WEIGHT_TEST)? null : jsonNoteTestStudent.getDouble(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_WEIGHT_TEST));
            noteTestStudentVo.setNoteTest(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_NOTE)? null : jsonNoteTestStudent.getDouble(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_NOTE));
            // date is kept as a raw long exactly as received. No time zone or unit conversion
            // happens here.
            noteTestStudentVo.setDate(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_DATE)? null : jsonNoteTestStudent.getLong(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_DATE));
            noteTestStudentVo.setIdConfigurationSubject(jsonNoteTestStudent.isNull(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_ID_CONFIGURATION_SUBJECT)? null : jsonNoteTestStudent.getLong(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_ID_CONFIGURATION_SUBJECT));

        } catch (JSONException e) {
            e.printStackTrace();
            noteTestStudentVo = null;
        }

        return noteTestStudentVo;
    }


    /**
     *
     * @methodname          fromJson
     * @description         Return the object list of NoteTestStudentVo from a jsonListNoteTestStudent passed.
     * @param jsonListNoteTestStudent    JSonArray that contains all data to create a list of object NoteTestStudentVo.
     * @return noteTestStudentVos list filled with the data obtained by the jsonListNoteTestStudent passed. Empty if the parameter is null, null on a parse error
     */
    public static List<NoteTestStudentVo> fromJson(JSONArray jsonListNoteTestStudent) {

        // An element that is not a JSON object throws, and the whole list is dropped as null,
        // losing rows already parsed. An empty-object element adds a null entry, so a non-null
        // list can still hold null items.
        List<NoteTestStudentVo> noteTestStudentVos = new ArrayList<>();

        if (jsonListNoteTestStudent != null) {
            try {

                if (jsonListNoteTestStudent.length() > 0) {

                    for (int i = 0; i < jsonListNoteTestStudent.length(); i++) {

                        noteTestStudentVos.add(NoteTestStudentVo.fromJson(jsonListNoteTestStudent.getJSONObject(i)));

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                noteTestStudentVos = null;
            }
        }

        return noteTestStudentVos;

    }


    /**
     *
     * @methodname          toJsonArray
     * @description         Get a JSONArray through the array of objects
     * @param noteTestStudentVos    Array of objects
     * @return              A JSonArray representation for the objects
     */
    public static JSONArray toJsonArray(List<NoteTestStudentVo> noteTestStudentVos){

        // The array keeps list order. A null list and an empty list both give an empty array.
        JSONArray jsonNoteTestStudent = new JSONArray();
        if(noteTestStudentVos != null && noteTestStudentVos.size() > 0){
            for(NoteTestStudentVo noteTestStudentVo : noteTestStudentVos){
                try {
                    // Entries must not be null: a null entry throws NullPointerException, which
                    // this catch does not handle.
                    jsonNoteTestStudent.put(noteTestStudentVo.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonNoteTestStudent;
    }


    /**
     *
     * @methodname          toJSON
     * @description         Get an object NoteTestStudentVo as JSON
     * @param
     * @return              A JSONObject representation for the object, or null on error
     */
    public JSONObject toJSON() throws JSONException {

        // Every key is always written, so the output has the same fourteen keys fromJson looks
        // for.
        JSONObject jsonNoteTestStudent = new JSONObject();


        try {

            // Null fields are written as JSONObject.NULL because a plain null would remove the
            // key. fromJson turns either form back into null.
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_ID_STUDENT, this.idStudent == null? JSONObject.NULL : this.idStudent);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_NAME_STUDENT, this.nameStudent == null? JSONObject.NULL : this.nameStudent);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_SURNAME_STUDENT_1, this.surname1Student == null? JSONObject.NULL : this.surname1Student);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_SURNAME_STUDENT_2, this.surname2Student == null? JSONObject.NULL : this.surname2Student);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_PHOTO_STUDENT, this.photoStudent == null? JSONObject.NULL : this.photoStudent);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_GROUP_NAME, this.groupName == null? JSONObject.NULL : this.groupName);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_GROUP_REDUCED, this.groupReduced == null? JSONObject.NULL : this.groupReduced);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_ID_TEST, this.idTest == null? JSONObject.NULL : this.idTest);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_TITLE_TEST, this.titleTest == null? JSONObject.NULL : this.titleTest);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_NAME_TEST, this.nameTest == null? JSONObject.NULL : this.nameTest);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_WEIGHT_TEST, this.weightTest == null ? JSONObject.NULL : this.weightTest);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_NOTE, this.noteTest == null? JSONObject.NULL : this.noteTest);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_DATE, this.date == null? JSONObject.NULL : this.date);
            jsonNoteTestStudent.put(NoteTestStudentVo.JSON_FIELD_NOTE_TEST_STUDENT_ID_CONFIGURATION_SUBJECT, this.idConfigurationSubject == null? JSONObject.NULL : this.idConfigurationSubject);

        } catch (JSONException e) {
            e.printStackTrace();
            // Although the method declares JSONException, it never throws it. A failure returns
            // null instead.
            jsonNoteTestStudent = null;
        }

        return jsonNoteTestStudent;

    }


    /**
     *
     * @methodname          NoteTestStudentVo
     * @description         Constructor of the class
     * @param parcel        Object parcel that content the Notetest student info
     * @return
     */
    private NoteTestStudentVo(Parcel parcel){
        readFromParcel(parcel);
    }


    /**
     *
     * @methodname          setDataStudentVo
     * @description         Set the info of a studentVo in the fields studentVo
     * @param studentVo     StudentVo with the info necessary
     * @return
     */
    public void setDataStudentVo(StudentVo studentVo){

        // studentVo must not be null. Only the seven student fields are copied; the test fields
        // keep their current values. A full row needs this call plus setDataTestVo.
        this.idStudent = studentVo.getIdStudent();
        this.nameStudent = studentVo.getName();
        this.surname1Student = studentVo.getSurname1();
        this.surname2Student = studentVo.getSurname2();
        this.photoStudent = studentVo.getPhoto();
        this.groupName = studentVo.getNameGroup();
        this.groupReduced = studentVo.getReducedGroup();
    }

    /**
     *
     * @methodname          setDataTestVo
     * @description         Set the info of a testVo in the fields testVo
     * @param testVo        TestVo with the info necessary
     * @return
     */
    public void setDataTestVo(TestVo testVo){

        // testVo must not be null. Copies the seven test fields, including the note and date, so
        // any mark already set here is overwritten, even with null. The student fields are left as
        // they were.
        this.idTest = testVo.getIdTest();
        this.titleTest = testVo.getTitle();
        this.nameTest = testVo.getName();
        this.weightTest = testVo.getWeight();
        this.noteTest = testVo.getNote();
        this.date = testVo.getDate();
        this.idConfigurationSubject = testVo.getIdConfigurationSubject();

    }

    /**
     *
     * @methodname          getIdStudent
     * @description         Get the field 'idStudent'
     * @param
     * @return              Value of field 'idStudent'
     */
    public Long getIdStudent() {
        return idStudent;
    }


    /**
     *
     * @methodname          setIdStudent
     * @description         Sets field 'idStudent' a desired value
     * @param idStudent     Value that will be assigned to field 'idStudent'
     * @return
     */
    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
    }

    /**
     *
     * @methodname          getNameStudent
     * @description         Get the field 'nameStudent'
     * @param
     * @return              Value of field 'nameStudent'
     */
    public String getNameStudent() {
        return nameStudent;
    }


    /**
     *
     * @methodname          setNameStudent
     * @description         Sets field 'nameStudent' a desired value
     * @param nameStudent   Value that will be assigned to field 'nameStudent'
     * @return
     */
    public void setNameStudent(String nameStudent) {
        this.nameStudent = nameStudent;
    }

    /**
     *
     * @methodname          getSurname1Student
     * @description         Get the field 'surname1Student'
     * @param
     * @return              Value of field 'surname1Student'
     */
    public String getSurname1Student() {
        return surname1Student;
    }


    /**
     *
     * @methodname          setSurname1Student
     * @description         Sets field 'surname1Student' a desired value
     * @param surname1Student   Value that will be assigned to field 'surname1Student'
     * @return
     */
    public void setSurname1Student(String surname1Student) {
        this.surname1Student = surname1Student;
    }

    /**
     *
     * @methodname          getSurname2Student
     * @description         Get the field 'surname2Student'
     * @param
     * @return              Value of field 'surname2Student'
     */
    public String getSurname2Student() {
        return surname2Student;
    }


    /**
     *
     * @methodname          setSurname2Student
     * @description         Sets field 'surname2Student' a desired value
     * @param surname2Student   Value that will be assigned to field 'surname2Student'
     * @return
     */
    public void setSurname2Student(String surname2Student) {
        this.surname2Student = surname2Student;
    }

    /**
     *
     * @methodname          getCompleteName
     * @description         Get the complete name of the student
     * @param
     * @return              Complete name of the student
     */
    public String getCompleteName(){

        // Joins the non-null parts with single spaces in the order name, surname1, surname2. For
        // example, name "Ana", surname1 null and surname2 "Ruiz" give "Ana Ruiz". All three null
        // give "".
        StringBuilder result = new StringBuilder();

        if(this.nameStudent != null){
            result.append(this.nameStudent);
        }

        if(this.surname1Student != null){
            // A space is added only when something already precedes, so a missing name never
            // leaves a leading space.
            if(result.length() > 0){
                result.append(" ");
            }
            result.append(this.surname1Student);
        }

        if(this.surname2Student != null){
            if(result.length() > 0){
                result.append(" ");
            }
            result.append(this.surname2Student);
        }

        return result.toString();
    }

    /**
     *
     * @methodname          getPhotoStudent
     * @description         Get the field 'photoStudent'
     * @param
     * @return              Value of field 'photoStudent'
     */
    public String getPhotoStudent() {
        return photoStudent;
    }


    /**
     *
     * @methodname          setPhotoStudent
     * @description         Sets field 'photoStudent' a desired value
     * @param photoStudent   Value that will be assigned to field 'photoStudent'
     * @return
     */
    public void setPhotoStudent(String photoStudent) {
        this.photoStudent = photoStudent;
    }

    /**
     *
     * @methodname          getGroupName
     * @description         Get the field 'groupName'
     * @param
     * @return              Value of field 'groupName'
     */
    public String getGroupName() {
        return groupName;
    }


    /**
     *
     * @methodname          setGroupName
     * @description         Sets field 'groupName' a desired value
     * @param groupName     Value that will be assigned to field 'groupName'
     * @return
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     *
     * @methodname          getGroupReduced
     * @description         Get the field 'groupReduced'
     * @param
     * @return              Value of field 'groupReduced'
     */
    public String getGroupReduced() {
        return groupReduced;
    }


    /**
     *
     * @methodname          setGroupReduced
     * @description         Sets field 'groupReduced' a desired value
     * @param groupReduced  Value that will be assigned to field 'groupReduced'
     * @return
     */
    public void setGroupReduced(String groupReduced) {
        this.groupReduced = groupReduced;
    }

    /**
     *
     * @methodname          getIdTest
     * @description         Get the field 'idTest'
     * @param
     * @return              Value of field 'idTest'
     */
    public Long getIdTest() {
        return idTest;
    }


    /**
     *
     * @methodname          setIdTest
     * @description         Sets field 'idTest' a desired value
     * @param idTest        Value that will be assigned to field 'idTest'
     * @return
     */
    public void setIdTest(Long idTest) {
        this.idTest = idTest;
    }

    /**
     *
     * @methodname          getTitleTest
     * @description         Get the field 'titleTest'
     * @param
     * @return              Value of field 'titleTest'
     */
    public String getTitleTest() {
        return titleTest;
    }


    /**
     *
     * @methodname          setTitleTest
     * @description         Sets field 'titleTest' a desired value
     * @param titleTest     Value that will be assigned to field 'titleTest'
     * @return
     */
    public void setTitleTest(String titleTest) {
        this.titleTest = titleTest;
    }

    /**
     *
     * @methodname          getNameTest
     * @description         Get the field 'nameTest'
     * @param
     * @return              Value of field 'nameTest'
     */
    public String getNameTest() {
        return nameTest;
    }


    /**
     *
     * @methodname          setNameTest
     * @description         Sets field 'nameTest' a desired value
     * @param nameTest     Value that will be assigned to field 'nameTest'
     * @return
     */
    public void setNameTest(String nameTest) {
        this.nameTest = nameTest;
    }

    /**
     *
     * @methodname          getWeightTest
     * @description         Get the field 'weightTest'
     * @param
     * @return              Value of field 'weightTest'
     */
    public Double getWeightTest() {
        return weightTest;
    }


    /**
     *
     * @methodname          setWeightTest
     * @description         Sets field 'weightTest' a desired value
     * @param weightTest    Value that will be assigned to field 'weightTest'
     * @return
     */
    public void setWeightTest(Double weightTest) {
        this.weightTest = weightTest;
    }

    /**
     *
     * @methodname          getNoteTest
     * @description         Get the field 'noteTest'
     * @param
     * @return              Value of field 'noteTest'
     */
    public Double getNoteTest() {
        return noteTest;
    }


    /**
     *
     * @methodname          setNoteTest
     * @description         Sets field 'noteTest' a desired value
     * @param noteTest     Value that will be assigned to field 'noteTest'
     * @return
     */
    public void setNoteTest(Double noteTest) {
        this.noteTest = noteTest;
    }

    /**
     *
     * @methodname          getDate
     * @description         Get the field 'date'
     * @param
     * @return              Value of field 'date'
     */
    public Long getDate() {
        return date;
    }


    /**
     *
     * @methodname          setDate
     * @description         Sets field 'date' a desired value
     * @param date     Value that will be assigned to field 'date'
     * @return
     */
    public void setDate(Long date) {
        this.date = date;
    }


    public Long getIdConfigurationSubject() {
        return idConfigurationSubject;
    }


    public void setIdConfigurationSubject(Long idConfigurationSubject) {
        this.idConfigurationSubject = idConfigurationSubject;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Parcel has no nullable numbers, so each null Long is written as Long.MAX_VALUE and each
        // null Double as Double.MAX_VALUE. readFromParcel maps these back to null. A real value
        // equal to the sentinel also reads back as null.
        dest.writeLong(this.idStudent != null ? this.idStudent : Long.MAX_VALUE);
        // Strings keep null natively, so only the numeric fields need a sentinel.
        dest.writeString(this.nameStudent);
        dest.writeString(this.surname1Student);
        dest.writeString(this.surname2Student);
        dest.writeString(this.photoStudent);
        dest.writeString(this.groupName);
        dest.writeString(this.groupReduced);
        dest.writeLong(this.idTest != null ? this.idTest: Long.MAX_VALUE);
        dest.writeString(this.titleTest);
        dest.writeString(this.nameTest);
        dest.writeDouble(this.weightTest != null? this.weightTest: Double.MAX_VALUE);
        dest.writeDouble(this.noteTest != null? this.noteTest: Double.MAX_VALUE);
        dest.writeLong(this.date != null ? this.date: Long.MAX_VALUE);
        dest.writeLong(this.idConfigurationSubject != null ? this.idConfigurationSubject: Long.MAX_VALUE);
    }

    private void readFromParcel(Parcel src){

        // There are fourteen values, read in exactly the write order. Inserting or moving a field
        // in one method without the other shifts every value after it.
        this.idStudent = src.readLong();
        // readLong is boxed into the Long field first, so equals compares values rather than
        // references.
        this.idStudent = this.idStudent.equals(Long.MAX_VALUE)? null : this.idStudent;

        this.nameStudent = src.readString();
        this.surname1Student = src.readString();
        this.surname2Student = src.readString();
        this.photoStudent = src.readString();
        this.groupName = src.readString();
        this.groupReduced = src.readString();
        this.idTest =  src.readLong();
        this.idTest = this.idTest.equals(Long.MAX_VALUE)? null : this.idTest;
        this.titleTest = src.readString();
        this.nameTest = src.readString();
        this.weightTest = src.readDouble();
        // Double.equals compares exact bit patterns, so only the exact sentinel becomes null. Any
        // other large weight or note survives.
        this.weightTest = this.weightTest.equals(Double.MAX_VALUE)? null : this.weightTest;
        this.noteTest = src.readDouble();
        this.noteTest = this.noteTest.equals(Double.MAX_VALUE)? null : this.noteTest;
        this.date = src.readLong();
        this.date = this.date.equals(Long.MAX_VALUE)? null : this.date;
        this.idConfigurationSubject = src.readLong();
        this.idConfigurationSubject = this.idConfigurationSubject.equals(Long.MAX_VALUE)? null : this.idConfigurationSubject;
    }

    /**
     * Android looks this field up by the name CREATOR when unparceling. Renaming or removing it
     * makes the class unreadable from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public NoteTestStudentVo createFromParcel(Parcel in) {
            return new NoteTestStudentVo(in);
        }

        public NoteTestStudentVo[] newArray(int size) {
            // Only allocates the slots; every element starts as null.
            return new NoteTestStudentVo[size];
        }

    };
    
}
