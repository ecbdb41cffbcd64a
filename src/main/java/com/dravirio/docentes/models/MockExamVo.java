package com.dravirio.docentes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className           MockExamVo
 * @description         Info MockExam defined by Vo(Value Objet)
 */
public class MockExamVo implements Parcelable {

    /**
     * Exam marks and certificate code, all nullable. Converts to and from JSON with the keys
     * below, and to and from a Parcel.
     */
    private Integer totalMark;              //total mark of the mock exam
    private Integer passignMark;           //mark of noteTest stipulated for pass the survey
    private String certificate;             //document code corresponding for notify the values for exam


    // Json fields
    private static final String JSON_FIELD_MOCK_EXAM_TOTAL_MARK = "totalMark";
    /**
     * These spellings, including "passignMark", are the names used both when reading and when
     * writing. Changing one breaks that field in both directions.
     */
    private static final String JSON_FIELD_MOCK_EXAM_PASSING_MARK = "passignMark";
    private static final String JSON_FIELD_MOCK_EXAM_CERTIFICATE = "certificate";


    /**
     *
     * @methodname          MockExamVo
     * @description         Constructor of the class
     * @param
     * @return
     */
    private MockExamVo(){
        // Private: outside code builds instances with the three-argument constructor or with
        // fromJson.
        this.totalMark = null;
        this.passignMark = null;
        this.certificate = null;
    }


    /**
     *
     * @methodname          MockExamVo
     * @description         Constructor of the class
     * @param totalMark       total mark of the mock exam
     * @param passignMark    mark of noteTest stipulated for pass the survey
     * @param certificate     document code corresponding for notify the values for exam
     * @return
     */
    public MockExamVo(Integer totalMark, Integer passignMark, String certificate){
        this.totalMark = totalMark;
        this.passignMark = passignMark;
        this.certificate = certificate;
    }


    /**
     *
     * @methodname          fromJson
     * @description         Return the object MockExamVo from a JSonObject passed.
     * @param jsonObjMockExam    JSonObject that contains all data to create and object MockExamVo.
     * @return mockExamVo object filled with the data obtained by the JSonObject passed. Null if the parameter is null or empty, or on a parse error
     */
    public static MockExamVo fromJson(JSONObject jsonObjMockExam){

        // An empty object yields null, not an instance with all fields null.
        if(jsonObjMockExam == null || jsonObjMockExam.length() <= 0){
            return null;
        }
        MockExamVo mockExamVo = null;

        try {

            mockExamVo = new MockExamVo();

            // isNull is true both for a missing key and for an explicit JSON null, so either
            // becomes a null field. A present value that can't be read as the required type
            // throws, and the whole result becomes null, not just this field.
            mockExamVo.setTotalMark(jsonObjMockExam.isNull(MockExamVo.JSON_FIELD_MOCK_EXAM_TOTAL_MARK)? null : jsonObjMockExam.getInt(MockExamVo.JSON_FIELD_MOCK_EXAM_TOTAL_MARK));
            mockExamVo.setPassignMark(jsonObjMockExam.isNull(MockExamVo.JSON_FIELD_MOCK_EXAM_PASSING_MARK)? null : jsonObjMockExam.getInt(MockExamVo.JSON_FIELD_MOCK_EXAM_PASSING_MARK));
            mockExamVo.setCertificate(jsonObjMockExam.isNull(MockExamVo.JSON_FIELD_MOCK_EXAM_CERTIFICATE)? null : jsonObjMockExam.getString(MockExamVo.JSON_FIELD_MOCK_EXAM_CERTIFICATE));

        } catch (JSONException e) {
            e.printStackTrace();
            mockExamVo = null;
        }

        return mockExamVo;
    }

    /**
     *
     * @methodname          fromJson
     * @description         Return the object list of MockExamVo from a jsonListMockExam passed.
     * @param jsonListMockExam    JSonArray that contains all data to create a list of object MockExamVo.
     * @return mockExamVos list filled with the data obtained by the jsonListMockExam passed. Empty if the parameter is null, null on a parse error
     */
    public static List<MockExamVo> fromJson(JSONArray jsonListMockExam) {

        // An element that is not a JSON object throws, and the whole list is dropped as null. An
        // empty-object element adds a null entry, so a non-null list can still hold null items.
        List<MockExamVo> mockExamVos = new ArrayList<>();

        if (jsonListMockExam != null) {
            try {

                if (jsonListMockExam.length() > 0) {

                    for (int i = 0; i < jsonListMockExam.length(); i++) {
                        mockExamVos.add(MockExamVo.fromJson(jsonListMockExam.getJSONObject(i)));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                mockExamVos = null;
            }
        }

        return mockExamVos;

    }


    /**
     *
     * @methodname          toJsonArray
     * @description         Get a JSONArray through the array of objects
     * @param mockExams     Array of objects
     * @return              A JSonArray representation for the objects
     */
    public static JSONArray toJsonArray(List<MockExamVo> mockExams){

        // The array keeps list order. A null list and an empty list both give an empty array.
        JSONArray jsonMockExams = new JSONArray();
        if(mockExams != null && mockExams.size() > 0){
            for(MockExamVo mockExamVo : mockExams){
                try {
                    // Entries must not be null: a null entry throws NullPointerException, which
                    // this catch does not handle.
                    jsonMockExams.put(mockExamVo.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonMockExams;
    }

    /**
     *
     * @methodname          toJSON
     * @description         Get an object MockExamVo as JSON
     * @param
     * @return              A JSONObject representation for the object, or null on error
     */
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonMockExam = new JSONObject();


        try {

            // Null fields are written as JSONObject.NULL so the key stays present. A plain null
            // would remove the key. Either way fromJson reads the field back as null.
            jsonMockExam.put(JSON_FIELD_MOCK_EXAM_TOTAL_MARK, this.totalMark == null? JSONObject.NULL : this.totalMark);
            jsonMockExam.put(JSON_FIELD_MOCK_EXAM_PASSING_MARK, this.passignMark == null? JSONObject.NULL : this.passignMark);
            jsonMockExam.put(JSON_FIELD_MOCK_EXAM_CERTIFICATE, this.certificate == null? JSONObject.NULL : this.certificate);

        } catch (JSONException e) {
            e.printStackTrace();
            // Although the method declares JSONException, it never throws it. A failure returns
            // null instead.
            jsonMockExam = null;
        }

        return jsonMockExam;
    }

    /**
     *
     * @methodname          MockExamVo
     * @description         Constructor of the class
     * @param parcel        Object parcel that content the MockExam info
     * @return
     */
    private MockExamVo(Parcel parcel){
        readFromParcel(parcel);
    }

    /**
     *
     * @methodname          getTotalMark
     * @description         Get the field 'totalMark'
     * @param
     * @return              Value of field 'totalMark' or null
     */
    public Integer getTotalMark() {
        return totalMark;
    }


    /**
     *
     * @methodname          setTotalMark
     * @description         Sets field 'totalMark' a desired value
     * @param totalMark     Value that will be assigned to field 'totalMark'
     * @return void
     */
    public void setTotalMark(Integer totalMark) {
        this.totalMark = totalMark;
    }


    /**
     * @methodname          getPassignMark
     * @description         Get the field 'passignMark'
     * @param
     * @return              Value of field 'passignMark'
     */
    public Integer getPassignMark() {
        return passignMark;
    }


    /**
     * @methodname          setPassignMark
     * @description         Sets field 'passignMark' a desired value
     * @param passignMark   Value that will be assigned to field 'passignMark'
     * @return void
     */
    public void setPassignMark(Integer passignMark) {
        this.passignMark = passignMark;
    }


    /**
     *
     * @methodname          getCertificate
     * @description         Get the field 'certificate'
     * @param
     * @return              Value of field 'certificate'
     */
    public String getCertificate() {
        return certificate;
    }


    /**
     * @methodname          setCertificate
     * @description         Sets field 'certificate' a desired value
     * @param certificate   Value that will be assigned to field 'certificate'
     * @return void
     */
    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Parcel has no nullable int, so null is written as Integer.MAX_VALUE and readFromParcel
        // turns it back into null. A real mark of Integer.MAX_VALUE also reads back as null.
        dest.writeInt(this.totalMark != null? this.totalMark : Integer.MAX_VALUE);
        dest.writeInt(this.passignMark != null? this.passignMark : Integer.MAX_VALUE);
        dest.writeString(this.certificate);
    }

    private void readFromParcel(Parcel src){

        // The read order must match writeToParcel: totalMark, passignMark, certificate.
        this.totalMark = src.readInt();
        this.totalMark = this.totalMark.equals(Integer.MAX_VALUE)? null : this.totalMark;

        this.passignMark = src.readInt();
        this.passignMark = this.passignMark.equals(Integer.MAX_VALUE)? null : this.passignMark;

        this.certificate = src.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public MockExamVo createFromParcel(Parcel in) {
            return new MockExamVo(in);
        }

        public MockExamVo[] newArray(int size) {
            return new MockExamVo[size];
        }

    };
}
