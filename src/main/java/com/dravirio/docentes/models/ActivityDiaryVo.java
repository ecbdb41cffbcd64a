package com.dravirio.docentes.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase ActivityDiaryVo
 * Clase que instancia el diario de actividad (comida, deposiciones, siesta y observaciones) de un
 * alumno de infantil, y también la configuración de los platos del día de un grupo.
 */
public class ActivityDiaryVo {

    /**
     * Constantes estáticas que almacenan las referencias a las claves de los objetos JSON.
     */
    private static final String JSON_FIELD_ACTIVITY_DIARY_ID = "idDiario";
    private static final String JSON_FIELD_ACTIVITY_DIARY_ID_STUDENT = "idAlumno";
    // Food keys are the names of the dishes (first course, second course, dessert, snack) and food
    // values how much the student ate of each.
    private static final String JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_1 = "comidaClave1";
    private static final String JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_2 = "comidaClave2";
    private static final String JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_3 = "comidaClave3";
    private static final String JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_4 = "comidaClave4";
    private static final String JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_1 = "comidaValor1";
    private static final String JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_2 = "comidaValor2";
    private static final String JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_3 = "comidaValor3";
    private static final String JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_4 = "comidaValor4";
    private static final String JSON_FIELD_ACTIVITY_DIARY_DEPOSITIONS = "deposiciones";
    // Sleep times are epoch milliseconds.
    private static final String JSON_FIELD_ACTIVITY_DIARY_SLEEP_MORNING_INI = "siestaMananaInicio";
    private static final String JSON_FIELD_ACTIVITY_DIARY_SLEEP_MORNING_FIN = "siestaMananaFin";
    private static final String JSON_FIELD_ACTIVITY_DIARY_SLEEP_AFTERNOON_INI = "siestaTardeInicio";
    private static final String JSON_FIELD_ACTIVITY_DIARY_SLEEP_AFTERNOON_FIN = "siestaTardeFin";
    private static final String JSON_FIELD_ACTIVITY_DIARY_OBSERVATIONS = "observaciones";
    private static final String JSON_FIELD_ACTIVITY_DIARY_DATE = "fecha";
    private static final String JSON_FIELD_ACTIVITY_DIARY_NAME_GROUP = "grupoName";
    private static final String JSON_FIELD_ACTIVITY_DIARY_GROUP = "grupo";
    private static final String JSON_FIELD_ACTIVITY_DIARY_ID_EMPLOYED = "idEmpleado";
    private static final String JSON_FIELD_ACTIVITY_DIARY_ID_CENTER = "idCentro";
    private static final String JSON_FIELD_ACTIVITY_DIARY_YEAR = "year";

    /** Valores del objeto. */
    // idActivityDiary and idStudent have no public accessors: they are only read from the server
    // and written back unchanged, so a loaded diary sent again keeps its identity.
    private Long idActivityDiary = null;
    private Long idStudent = null;
    private String foodKey1 = null;
    private String foodKey2 = null;
    private String foodKey3 = null;
    private String foodKey4 = null;
    private String foodValue1 = null;
    private String foodValue2 = null;
    private String foodValue3 = null;
    private String foodValue4 = null;
    private Integer depositions = null;
    private Long timeSleepMorningIni = null;
    private Long timeSleepMorningFin = null;
    private Long timeSleepAfternoonIni = null;
    private Long timeSleepAfternoonFin = null;
    private String observations = null;
    private Long date = null;
    private String groupName = null;
    private String reducedGroup = null;
    private Long employeeId = null;
    private Long idCenter = null;
    private Integer year = null;

    /**
     * Constructor. Every field starts as null.
     */
    public ActivityDiaryVo() {
    }

    /**
     * Devuelve un objeto ActivityDiaryVo
     * Returns null for a null or empty object, or if any present field has the wrong type. isNull
     * is also true for a missing key, so absent fields become null rather than failing.
     *
     * @param json Json a partir del que se creará el objeto.
     * @return Objeto ActivityDiaryVo correspondiente al json.
     */
    public static ActivityDiaryVo fromJson(JSONObject json) {
        ActivityDiaryVo vo = null;

        if ((null != json) && (json.length() > 0)) {
            try {
                vo = new ActivityDiaryVo();
                vo.idActivityDiary = json.isNull(JSON_FIELD_ACTIVITY_DIARY_ID) ? null : json.getLong(JSON_FIELD_ACTIVITY_DIARY_ID);
                vo.idStudent = json.isNull(JSON_FIELD_ACTIVITY_DIARY_ID_STUDENT) ? null : json.getLong(JSON_FIELD_ACTIVITY_DIARY_ID_STUDENT);
                vo.foodKey1 = json.isNull(JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_1) ? null : json.getString(JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_1);
                vo.foodKey2 = json.isNull(JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_2) ? null : json.getString(JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_2);
                vo.foodKey3 = json.isNull(JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_3) ? null : json.getString(JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_3);
                vo.foodKey4 = json.isNull(JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_4) ? null : json.getString(JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_4);
                vo.foodValue1 = json.isNull(JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_1) ? null : json.getString(JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_1);
                vo.foodValue2 = json.isNull(JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_2) ? null : json.getString(JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_2);
                vo.foodValue3 = json.isNull(JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_3) ? null : json.getString(JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_3);
                vo.foodValue4 = json.isNull(JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_4) ? null : json.getString(JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_4);
                vo.depositions = json.isNull(JSON_FIELD_ACTIVITY_DIARY_DEPOSITIONS) ? null : json.getInt(JSON_FIELD_ACTIVITY_DIARY_DEPOSITIONS);
                vo.timeSleepMorningIni = json.isNull(JSON_FIELD_ACTIVITY_DIARY_SLEEP_MORNING_INI) ? null : json.getLong(JSON_FIELD_ACTIVITY_DIARY_SLEEP_MORNING_INI);
                vo.timeSleepMorningFin = json.isNull(JSON_FIELD_ACTIVITY_DIARY_SLEEP_MORNING_FIN) ? null : json.getLong(JSON_FIELD_ACTIVITY_DIARY_SLEEP_MORNING_FIN);
                vo.timeSleepAfternoonIni = json.isNull(JSON_FIELD_ACTIVITY_DIARY_SLEEP_AFTERNOON_INI) ? null : json.getLong(JSON_FIELD_ACTIVITY_DIARY_SLEEP_AFTERNOON_INI);
                vo.timeSleepAfternoonFin = json.isNull(JSON_FIELD_ACTIVITY_DIARY_SLEEP_AFTERNOON_FIN) ? null : json.getLong(JSON_FIELD_ACTIVITY_DIARY_SLEEP_AFTERNOON_FIN);
                vo.observations = json.isNull(JSON_FIELD_ACTIVITY_DIARY_OBSERVATIONS) ? null : json.getString(JSON_FIELD_ACTIVITY_DIARY_OBSERVATIONS);
                vo.date = json.isNull(JSON_FIELD_ACTIVITY_DIARY_DATE) ? null : json.getLong(JSON_FIELD_ACTIVITY_DIARY_DATE);
                vo.groupName = json.isNull(JSON_FIELD_ACTIVITY_DIARY_NAME_GROUP) ? null : json.getString(JSON_FIELD_ACTIVITY_DIARY_NAME_GROUP);
                vo.reducedGroup = json.isNull(JSON_FIELD_ACTIVITY_DIARY_GROUP) ? null : json.getString(JSON_FIELD_ACTIVITY_DIARY_GROUP);
                vo.employeeId = json.isNull(JSON_FIELD_ACTIVITY_DIARY_ID_EMPLOYED) ? null : json.getLong(JSON_FIELD_ACTIVITY_DIARY_ID_EMPLOYED);
                vo.idCenter = json.isNull(JSON_FIELD_ACTIVITY_DIARY_ID_CENTER) ? null : json.getLong(JSON_FIELD_ACTIVITY_DIARY_ID_CENTER);
                vo.year = json.isNull(JSON_FIELD_ACTIVITY_DIARY_YEAR) ? null : json.getInt(JSON_FIELD_ACTIVITY_DIARY_YEAR);
            } catch (JSONException e) {
                // A single value of the wrong type discards the whole object.
                vo = null;
                e.printStackTrace();
            }
        }

        return vo;
    }

    /**
     * Devuelve un único objeto ActivityDiaryVo a partir de un array.
     * The server answers with an array; only its first element is used. Returns null when the
     * array is null or empty, or when the first element is not a valid JSON object. Later
     * elements are ignored.
     *
     * @param jsonArray Array a partir del que se creará el objeto.
     * @return Objeto ActivityDiaryVo del primer elemento, o null.
     */
    public static ActivityDiaryVo fromJson(JSONArray jsonArray) {
        ActivityDiaryVo vo = null;

        if ((null != jsonArray) && (jsonArray.length() > 0)) {
            // optJSONObject gives null instead of throwing when the element is not an object.
            vo = fromJson(jsonArray.optJSONObject(0));
        }

        return vo;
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
            json.put(JSON_FIELD_ACTIVITY_DIARY_ID, this.idActivityDiary == null ? JSONObject.NULL : this.idActivityDiary);
            json.put(JSON_FIELD_ACTIVITY_DIARY_ID_STUDENT, this.idStudent == null ? JSONObject.NULL : this.idStudent);
            json.put(JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_1, this.foodKey1 == null ? JSONObject.NULL : this.foodKey1);
            json.put(JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_2, this.foodKey2 == null ? JSONObject.NULL : this.foodKey2);
            json.put(JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_3, this.foodKey3 == null ? JSONObject.NULL : this.foodKey3);
            json.put(JSON_FIELD_ACTIVITY_DIARY_FOOD_KEY_4, this.foodKey4 == null ? JSONObject.NULL : this.foodKey4);
            json.put(JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_1, this.foodValue1 == null ? JSONObject.NULL : this.foodValue1);
            json.put(JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_2, this.foodValue2 == null ? JSONObject.NULL : this.foodValue2);
            json.put(JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_3, this.foodValue3 == null ? JSONObject.NULL : this.foodValue3);
            json.put(JSON_FIELD_ACTIVITY_DIARY_FOOD_VALUE_4, this.foodValue4 == null ? JSONObject.NULL : this.foodValue4);
            json.put(JSON_FIELD_ACTIVITY_DIARY_DEPOSITIONS, this.depositions == null ? JSONObject.NULL : this.depositions);
            json.put(JSON_FIELD_ACTIVITY_DIARY_SLEEP_MORNING_INI, this.timeSleepMorningIni == null ? JSONObject.NULL : this.timeSleepMorningIni);
            json.put(JSON_FIELD_ACTIVITY_DIARY_SLEEP_MORNING_FIN, this.timeSleepMorningFin == null ? JSONObject.NULL : this.timeSleepMorningFin);
            json.put(JSON_FIELD_ACTIVITY_DIARY_SLEEP_AFTERNOON_INI, this.timeSleepAfternoonIni == null ? JSONObject.NULL : this.timeSleepAfternoonIni);
            json.put(JSON_FIELD_ACTIVITY_DIARY_SLEEP_AFTERNOON_FIN, this.timeSleepAfternoonFin == null ? JSONObject.NULL : this.timeSleepAfternoonFin);
            json.put(JSON_FIELD_ACTIVITY_DIARY_OBSERVATIONS, this.observations == null ? JSONObject.NULL : this.observations);
            json.put(JSON_FIELD_ACTIVITY_DIARY_DATE, this.date == null ? JSONObject.NULL : this.date);
            json.put(JSON_FIELD_ACTIVITY_DIARY_NAME_GROUP, this.groupName == null ? JSONObject.NULL : this.groupName);
            json.put(JSON_FIELD_ACTIVITY_DIARY_GROUP, this.reducedGroup == null ? JSONObject.NULL : this.reducedGroup);
            json.put(JSON_FIELD_ACTIVITY_DIARY_ID_EMPLOYED, this.employeeId == null ? JSONObject.NULL : this.employeeId);
            json.put(JSON_FIELD_ACTIVITY_DIARY_ID_CENTER, this.idCenter == null ? JSONObject.NULL : this.idCenter);
            json.put(JSON_FIELD_ACTIVITY_DIARY_YEAR, this.year == null ? JSONObject.NULL : this.year);
        } catch (JSONException e) {
            json = null;
            e.printStackTrace();
        }

        return json;
    }

    public String getFoodKey1() {
        return foodKey1;
    }

    public void setFoodKey1(String foodKey1) {
        this.foodKey1 = foodKey1;
    }

    public String getFoodKey2() {
        return foodKey2;
    }

    public void setFoodKey2(String foodKey2) {
        this.foodKey2 = foodKey2;
    }

    public String getFoodKey3() {
        return foodKey3;
    }

    public void setFoodKey3(String foodKey3) {
        this.foodKey3 = foodKey3;
    }

    public String getFoodKey4() {
        return foodKey4;
    }

    public void setFoodKey4(String foodKey4) {
        this.foodKey4 = foodKey4;
    }

    public String getFoodValue1() {
        return foodValue1;
    }

    public void setFoodValue1(String foodValue1) {
        this.foodValue1 = foodValue1;
    }

    public String getFoodValue2() {
        return foodValue2;
    }

    public void setFoodValue2(String foodValue2) {
        this.foodValue2 = foodValue2;
    }

    public String getFoodValue3() {
        return foodValue3;
    }

    public void setFoodValue3(String foodValue3) {
        this.foodValue3 = foodValue3;
    }

    public String getFoodValue4() {
        return foodValue4;
    }

    public void setFoodValue4(String foodValue4) {
        this.foodValue4 = foodValue4;
    }

    public Integer getDepositions() {
        return depositions;
    }

    public void setDepositions(Integer depositions) {
        this.depositions = depositions;
    }

    public Long getTimeSleepMorningIni() {
        return timeSleepMorningIni;
    }

    public void setTimeSleepMorningIni(Long timeSleepMorningIni) {
        this.timeSleepMorningIni = timeSleepMorningIni;
    }

    public Long getTimeSleepMorningFin() {
        return timeSleepMorningFin;
    }

    public void setTimeSleepMorningFin(Long timeSleepMorningFin) {
        this.timeSleepMorningFin = timeSleepMorningFin;
    }

    public Long getTimeSleepAfternoonIni() {
        return timeSleepAfternoonIni;
    }

    public void setTimeSleepAfternoonIni(Long timeSleepAfternoonIni) {
        this.timeSleepAfternoonIni = timeSleepAfternoonIni;
    }

    public Long getTimeSleepAfternoonFin() {
        return timeSleepAfternoonFin;
    }

    public void setTimeSleepAfternoonFin(Long timeSleepAfternoonFin) {
        this.timeSleepAfternoonFin = timeSleepAfternoonFin;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setReducedGroup(String reducedGroup) {
        this.reducedGroup = reducedGroup;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
}
